/*
 * Gives access to one named string value through getName and getValue.
 */
package cn.solsabex.solsabex.html5.play;

public interface NameValuePair {    
	  
    public String getName();    
  
    public String getValue();    
}
