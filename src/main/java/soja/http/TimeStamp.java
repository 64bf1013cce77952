/*
 * Checks whether the framework and the requested page are current against a shared public folder,
 * and returns a warning string, or an empty string when nothing is stale or checking is off. The
 * framework version check comes first and returns on its own. File timestamps are compared only
 * when the public folder's framework version is not newer than the running one.
 */
package soja.http;

import java.io.File;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import soja.base.SojaProperties;
import soja.base.SojaVersion;
import soja.base.StringUtils;

public class TimeStamp {

  public static String putTimeStamp(ServletContext application,HttpServletRequest request){
  	String ls_PublicPath = SojaProperties.getProperty("soja.common.publicPath");
  	// The property is the public folder, or a switch: off returns an empty string; unset or on
  	// ("true") checks against the default folder.
  	if(!StringUtils.toBoolean(ls_PublicPath)){
  		return ""; //不检查
  	}
  	
  	if(StringUtils.isEmpty(ls_PublicPath) || StringUtils.toBoolean(ls_PublicPath, false)){
  		ls_PublicPath = "e:\\projects\\public";
  	}
  	
  	String ls_FileName = request.getServletPath();
  	String ls_FileRealName = application.getRealPath(ls_FileName);
		
		File file = new File(ls_PublicPath);
		// listFiles returns null when the path is not a readable directory, and then the framework
		// version check is skipped.
		File sojaList[] = file.listFiles();
		String ls_PublicSojaVersion = null;
		
		if (sojaList != null) {
			for (int i = 0; i < sojaList.length; i++) {
				// Only the first entry with the soja_ prefix counts, and listFiles gives no fixed
				// order.
				if (StringUtils.startsWith(sojaList[i].getName(), "soja_")) {
					ls_PublicSojaVersion = sojaList[i].getName();
					ls_PublicSojaVersion = StringUtils.replace(ls_PublicSojaVersion, "_", " ");
					break;
				}
			}
		}
		    	
  	if(ls_PublicSojaVersion != null &&
  			StringUtils.compareTo(SojaVersion.getVersion(),ls_PublicSojaVersion)<0){
  		return "Soja版本过期!";
  	}
  	
		file = new File(ls_FileRealName);
		long ll_FileTime = file.lastModified();

		// The public copy is looked up at the same servlet path under the public folder.
		file = new File(new StringBuffer(ls_PublicPath).append(ls_FileName).toString());
		long ll_PublicFileTime = file.lastModified();
		
		// lastModified gives 0 for a missing file. So a public copy dated 2000 against a local
		// copy dated 1000 reports this page as stale, and a missing public copy never does.
		if(ll_PublicFileTime > ll_FileTime){
  		return new StringBuffer("本程序(").append(ls_FileName).append(")版本过期!").toString();
		}
			
		// The > 0 test stops a missing public copy from being reported as older.
		if(ll_PublicFileTime < ll_FileTime && ll_PublicFileTime > 0){
  		return new StringBuffer("公共程序(").append(ls_FileName).append(")版本过旧!").toString();
		}
		
  	return "";
  }

}
