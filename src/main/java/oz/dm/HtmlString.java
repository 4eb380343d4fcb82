/*
 * Builds up a string by appending text, numbers, spaces and newlines; each append replaces data
 * with a new concatenated String.
 */
package oz.dm;

class HtmlString{
	private String data=null;
	
 	public HtmlString(String input){
		this.data = new String(input);
	}
	public String GetData(){
		return this.data;
	}
	
	public void Add(String input){
		this.data=this.data.concat(input);
	}
	
	public void Add(int input){
		this.data = this.data.concat(Integer.toString(input) );
	}
	
	public void AddSpace(){
		this.data = this.data.concat(" ");
	}
	
	public void AddNewLine(){
		this.data = this.data.concat("\n");
	}
}
