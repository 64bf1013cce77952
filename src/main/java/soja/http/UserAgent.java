/*
 * Sorts a request's User-Agent header into a browser label and an operating system label. Both are
 * worked out once in the constructor and read back through the two getters. Each label comes from
 * a chain of case-insensitive Perl-style searches tried in a fixed order. The first match wins and
 * later patterns are not tried, so moving a test changes results. Every branch assigns a value,
 * with "Other" as the fallback.
 */
package soja.http;

import javax.servlet.http.HttpServletRequest;

import soja.pat.Regex;

public class UserAgent {

  /**
   * Browser label such as "MSIE 6", "Opera 9" or "Netscape 5", set only by the constructor.
   */
  private String browserName = null;
  /**
   * Operating system label such as "Windows NT" or "UNIX (SunOS)", set only by the constructor.
   */
  private String osName = null;

  public UserAgent(HttpServletRequest request) {

    String agent = request.getHeader("User-Agent");
    // MSIE is tested first, so an agent that mentions both a versioned msie and opera is labelled
    // MSIE.
    Regex reg = Regex.perlCode("m#msie (\\d+)|msie/(\\d+)|internet explorer/(\\d+)#i");
    reg.search(agent);

    // Each capture is the whole major version. For example, "MSIE 6.0" gives "MSIE 6" and
    // "MSIE 10.0" gives "MSIE 10".
    if (reg.didMatch()) {
      // the version is in whichever alternative matched
      String version = reg.stringMatched(1);
      if (version == null) {
        version = reg.stringMatched(2);
      }
      if (version == null) {
        version = reg.stringMatched(3);
      }
      browserName = new StringBuffer("MSIE ").append(version).toString();
    } else {
      // Catches IE-like agents that carry no version number, which get plain "MSIE".
      reg = Regex.perlCode("m#msie|microsoft#i"); // msie
      reg.search(agent);
      if (reg.didMatch()) {
        browserName = "MSIE";
      } else {
        reg = Regex.perlCode("m#opera#i"); // opera
        reg.search(agent);
        if (reg.didMatch()) {
          // A second search recovers the Opera major version, so "Opera/9.80" gives "Opera 9".
          reg = Regex.perlCode("m#opera/(\\d+)|opera (\\d+)#i");
          reg.search(agent);
          if (reg.didMatch()) {
            String version = reg.stringMatched(1);
            if (version == null) {
              version = reg.stringMatched(2);
            }
            browserName = new StringBuffer("Opera ").append(version).toString();
          } else {
            browserName = "Opera";
          }
        } else {
          reg = Regex.perlCode("m#ncsa|mosaic#i"); // Mosaic
          reg.search(agent);
          if (reg.didMatch()) {
            browserName = "Mosaic";
          } else {
            // Only one digit is captured, so "Netscape6/6.1" gives "Netscape 6".
            reg = Regex.perlCode("m#netscape\\d/(\\d)#i"); // netscape
            reg.search(agent);
            if (reg.didMatch()) {
              browserName = new StringBuffer("Netscape ").append(reg.stringMatched(1)).toString();
            } else {
              // Any remaining agent with a Mozilla token becomes Netscape with that token's first
              // digit, so "Mozilla/5.0 (X11; Linux)" gives "Netscape 5".
              reg = Regex.perlCode("m#mozilla/(\\d)#i"); // mozilla
              reg.search(agent);
              if (reg.didMatch()) {
                browserName = new StringBuffer("Netscape ").append(reg.stringMatched(1)).toString();
              } else {
                browserName = "Other";
              }
            }
          }
        }
      }
    }

    // 检查操作系统
    reg = Regex.perlCode("m#win#i");
    // The Windows test runs before Mac and X11, so an agent containing both win and mac is
    // labelled Windows.
    reg.search(agent);
    if (reg.didMatch()) {
      // Versions are tried in the order 95, 98, NT, 3.1. An agent matching none of them, such as
      // "Windows CE", falls back to plain "Windows".
      reg = Regex.perlCode("m#win95|windows 95|windows95|win 95#i");
      reg.search(agent);
      if (reg.didMatch()) {
        osName = "Windows 95";
      } else {
        reg = Regex.perlCode("m#win98|windows 98|windows98|win 98#i");
        reg.search(agent);
        if (reg.didMatch()) {
          osName = "Windows 98";
        } else {
          reg = Regex.perlCode("m#winnt|windowsnt|windows nt|win nt#i");
          reg.search(agent);
          if (reg.didMatch()) {
            osName = "Windows NT";
          } else {
            reg = Regex.perlCode("m#windows 3.1|win3.1|win 3.1#i");
            reg.search(agent);
            if (reg.didMatch()) {
              osName = "Windows 3.1";
            } else {
              osName = "Windows";
            }
          }
        }
      }
    } else { // Macintosh
      reg = Regex.perlCode("m#mac#i");
      reg.search(agent);
      if (reg.didMatch()) {
        // PowerPC is checked before iMac, so an agent naming both is "Mac PowerPC".
        reg = Regex.perlCode("m#ppc|powerpc#i");
        reg.search(agent);
        if (reg.didMatch()) {
          osName = "Mac PowerPC";
        } else {
          reg = Regex.perlCode("m#imac#i");
          reg.search(agent);
          if (reg.didMatch()) {
            osName = "IMac";
          } else {
            osName = "Mac";
          }
        }
      } else { // UNIX
        // Unix variants are looked for only when X11 appears, so an agent naming Linux without X11
        // ends as "Other".
        reg = Regex.perlCode("m#x11#i");
        reg.search(agent);
        if (reg.didMatch()) {
          reg = Regex.perlCode("m#hp-ux#i");
          reg.search(agent);
          if (reg.didMatch()) {
            osName = "UNIX (HP-UX)";
          } else {
            reg = Regex.perlCode("m#linux#i");
            reg.search(agent);
            if (reg.didMatch()) {
              osName = "Linux";
            } else {
              reg = Regex.perlCode("m#sunos#i");
              reg.search(agent);
              if (reg.didMatch()) {
                osName = "UNIX (SunOS)";
              } else {
                reg = Regex.perlCode("m#bsd#i");
                reg.search(agent);
                if (reg.didMatch()) {
                  osName = "UNIX (BSD)";
                } else {
                  reg = Regex.perlCode("m#aix#i");
                  reg.search(agent);
            if (reg.didMatch()) {
              osName = "UNIX (AIX)";
            } else {
              reg = Regex.perlCode("m#osf1#i");
              reg.search(agent);
              if (reg.didMatch()) {
                osName = "UNIX (OSF1)";
              } else {
                reg = Regex.perlCode("m#irix#i");
                reg.search(agent);
                if (reg.didMatch()) {
                  osName = "UNIX (IRIX)";
                } else {
                  osName = "UNIX";
                }
              }
            }
                }
              }
            }
          }
        } else {
          osName = "Other";
        }
      }
    }//end else

  }

  /**
   * Not null after construction, since every constructor branch assigns a label.
   */
  public String getBrowserName() {
    return browserName;
  }

  public String getOSName() {
    return osName;
  }

}
