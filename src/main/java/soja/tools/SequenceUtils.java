/*
 * Adds a number to the digits of a sequence string that lie under the "#" positions of a pattern,
 * keeping the string's length. getSequence finds runs of "#" in the pattern and runs of digits in
 * the sequence, intersects them, and joins the intersected digits into one number. addNum adds the
 * amount with a bound check and zero padding. getDividedNumber cuts the result back to the
 * original widths, and replace writes each piece in place.
 */
package soja.tools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 
 * 序列管理类
 */
public class SequenceUtils
{

    /**
     * 增加基于一个格式化字符串的序列号，不能使序列号产生变长，并且不能构成负数
     * 
     * <br/>
     * 规则的定义：
     * reg定义了规则,sequence的格式化格式 sequence是表达式串<br>
     * "#"表示规则的位置 <br>
     * 规则之间不能重叠<br><br>
     * 
     * 例子：-1 seq:20071010010 <br>规则为: ####------ 
     * 结果:seq变为20061010010
     *
     * @param reg 格式化字符串
     * @param seq 序列号
     * @param addto 增加的值
     * @return 新的序列号
     * @throws Exception 不能使整个字符串产生变长或构成负数
     */
    public static String getSequence(String seq,String reg,long addto) throws Exception
    {
        ArrayList regPairs = new ArrayList();
        ArrayList seqPairs = new ArrayList();
        ArrayList overlapList = new ArrayList();
      
        Pattern p = Pattern.compile("[#]++");
        Matcher m = p.matcher(reg);
        while (m.find())
        {
        	regPairs.add(new Pair(m.start(), m.end()));
        }
        
        p = Pattern.compile("[1234567890]++");
        m = p.matcher(seq);
        while (m.find())
        {
        	seqPairs.add(new Pair(m.start(), m.end()));
        }
        

        // the digit ranges to change are where rule positions and digits overlap
        Iterator it_reg = regPairs.iterator();        
        // Overlaps are collected in pattern order, then in digit-run order, and this order decides
        // which digits are most significant in the joined number.
        while(it_reg.hasNext())
        {
        	Pair regPair = (Pair) it_reg.next();
        	Iterator it_seq = seqPairs.iterator();
            
            while(it_seq.hasNext())
            {
            	Pair seqPair = (Pair) it_seq.next();
            	Pair overlap = getOverlap(regPair,seqPair);

                if (overlap != null) {
					overlapList.add(overlap);
				}
            }
        }
        
        Pair[] overlapPairs = new Pair[overlapList.size()];
        for(int i =0;i<overlapList.size();i++)
        {
        	overlapPairs[i] = (Pair)overlapList.get(i);
        }
        
        // The ranges act as one number, so a carry crosses them: with pattern "##-##", sequence
        // "19-99" and addto 1, "1999" becomes "2000" and the result is "20-00".
        String all_number = getNumberStringFromSeq(overlapPairs,seq);
        String num_afterAdd= addNum(all_number,addto);
        String[] devided = getDividedNumber(overlapPairs,num_afterAdd);
        
        String newseq = seq;
        for(int i =0;i<overlapPairs.length;i++)
        {
        	// Each piece has the width of its range, so the string length stays the same and later
        	// indices remain valid.
        	newseq = replace(newseq,overlapPairs[i].getX(),overlapPairs[i].getY(),devided[i]);
        }
        return newseq;
    }
    
    private static String replace(String oldStr, int from, int to, String insertStr)
    {
    	String head = oldStr.substring(0,from);
    	String tail = oldStr.substring(to);
    	return head +insertStr+tail;
    }
    
    private static String getNumberStringFromSeq(Pair[] p, String seqStr)
    {
    	String s = "";
    	
    	for(int i =0;i<p.length;i++)
    	{
    		s+= seqStr.substring(p[i].getX(),p[i].getY());
    	}
    	return s;    	
    }
    
    private static String[] getDividedNumber(Pair[] p, String numStr)
    {
    	String[] divNums = new String[p.length];
    	
    	int k =0;
    	for(int i =0;i<p.length;i++)
    	{
    		int divLen = p[i].getY() - p[i].getX();
    		divNums[i] = numStr.substring(k,k+divLen);
    		
    		k+=divLen;
    	}
    	return divNums;    	
    }
    
    
    private static String addNum(String numStr,long added) throws Exception
    {   
		long maxNum = getMaxnum(numStr.length());
		
		// With no overlapping ranges, the string is empty and comes back unchanged, so the
		// sequence stays as it was.
		if (numStr.length() > 0) {
            long num = Long.parseLong(numStr)+added;
            // The sum must fit in the same number of digits and stay non-negative: "9999" plus 1
            // exceeds 9999 and throws, while "0099" plus 1 gives "0100".
            if(num>maxNum||num<0)
            { 
            	throw new Exception(numStr + "+" + added + "out of bound");
                
            }else
            {
                // left-pad with zeros to keep the original length
                String s = num+"";
                while(s.length()<numStr.length())
                {
                	s = "0" + s;
                }               
                return s;
            }
            
            
        } 
        
        return numStr;   
    } 

    private static long getMaxnum(int number_of_bit)
    {
    	long maxnum = 0;
    	// Builds the largest value of the given width; for example, a width of 4 gives 9999.
    	for(int i =0;i<number_of_bit;i++)
    	{
    		maxnum *= 10;
    		maxnum += 9;
    	}
    	return maxnum;
    	
    }
    
    
    private static Pair getOverlap(Pair p1,Pair p2)
    {
    	// Ranges are half-open. When the first range begins exactly where the second ends, the
    	// result is a zero-length pair, which adds no digits and replaces nothing.
    	if(p1.getX()<=p2.getY() && p1.getY() > p2.getX())
    	{
    			int x = Math.max(p1.getX(),p2.getX());
    			int y = Math.min(p1.getY(),p2.getY());
    			return new Pair(x,y);
    	}
    	
    	return null;
    }    

}
