/*
 * Builds lookup paths for a gene web site and passes each one to the inherited OpenPage, which
 * joins it to the base address and opens it in the system browser.
 */
package gartevex.viewer.utility.web;

public class GeneCards  extends WebSite
{
	public GeneCards()
	{
		baseURL_ = "http://bioinformatics.institute.example/genecards/";				
	}
	
	public static void main(String[] args)
	{
		GeneCards gc = new GeneCards();
		gc.lookUp("OR4F5");
		gc.lookUpSymbol("OR4F5");
		gc.lookUpSymbolOrAlias("OR4F5");
		gc.lookUpKeyword("OR4F5");
	}
	
	/**
	 * The four lookup methods differ only in their query path prefix, and the argument is appended
	 * exactly as given.
	 */
	public void lookUp(String  path)
	{
		OpenPage("cgi-bin/carddisp.pl?gene=" + path);
	}
	
	public void lookUpSymbol(String  path)
	{
		OpenPage("index.php?path=/Search/Symbol/" + path);
	}
	
	public void lookUpSymbolOrAlias(String  path)
	{
		OpenPage("index.php?path=/Search/SymbolOrAlias/" + path);
	}
	
	public void lookUpKeyword(String  path)
	{
		OpenPage("index.php?path=/Search/keyword/" + path);
	}
}
