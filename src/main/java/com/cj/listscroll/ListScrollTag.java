package com.cj.listscroll;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * This custom tag renders a list. The purpose is to avoid
 * typing all those javascript code to make a typical
 * scrolling list. The syntax is simple:<br><br>
 * 
 * &nbsp;&nbsp;&nbsp;&lt;cjtaglib:list<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;id="recent_activities"<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;delay="2400"<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;source="Vector/Collection/Iterator/Object[] to 
 * be iterated"<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;name="a_bean_scope_attribute"<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;className="css class for the enclosing &lt;ul&gt; tag"<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;style="css style of the &lt;ul&gt; tag"&gt;<br><br>
 *
 * Either use the name or the source attribute. If nothing is present,
 * the body should be populated in another way (e.g. &lt;option&gt; tags)<br><br>
 * &nbsp;&nbsp;&nbsp;&lt;cjtaglib:option className="optional css name" 
 * style="optional style setting"&gt;The item text&lt;/cjtaglib:option&gt;<br><br>
 * 
 * To use the scroller, simply import the <b>cjtaglib</b>, and
 * be sure to give it an id.<br><br>
 * 
 * &nbsp;&nbsp;&nbsp;&lt;cjtaglib:list id="recent_activities"&gt;<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;cjtaglib:option&gt;The first item&lt;/cjtaglib:option&gt;<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;cjtaglib:option&gt;The second item&lt;/cjtaglib:option&gt;<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;cjtaglib:option&gt;The third item&lt;/cjtaglib:option&gt;<br>
 * &nbsp;&nbsp;&nbsp;&lt;/cjtaglib:list&gt;<br><br>
 * 
 * That's it! The data can come from a collection too:<br><br>
 * 
 * &nbsp;&nbsp;&nbsp;&lt;cjtaglib:list source="the source vector, enumeration, iterator or an array of objects"/&gt;<br><br>
 * 
 * In this case, the toString of the object will be used as the 
 * text of the &lt;option&gt; tag. For example, if the source is
 * a Vector of Books, and the Book class has a toString method,
 * that says "Java Script for Dummies", then this is the text that
 * will appear on the rendered page.<br><br>
 *
 * With the name attribute, the bean is looked up at runtime in the
 * page, request, session and application scopes, in that order.
 *
 */
public class ListScrollTag extends BodyTagSupport
{
  private static final String DEFAULT_STYLE="display:inline; margin:0px; padding:0px"; // this is needed to make a scroller across a list of &lt;li&gt; tags
  private static final String DEFAULT_ID="lstscrltgcj2006";
  private java.util.Vector options = null; // to contain a list of &lt;option&gt;
  private String className = null;
  private String style = null;
  private String id = null;
  /**
   * Milliseconds between items; dropData restores this default.
   */
  private int delayValue = 2000;
  private java.util.Collection collection = null; // The source of data could be a collection, vector or an array
  private java.util.Iterator iterator = null;
  private java.util.Enumeration enumeration = null;
  private Object[] array = null;
  private String name = null; // the name of the bean from which data is to be obtained.


  /**
   * @attribute required="false" rtexprvalue="true" description="The style of the index"
   */
  public void setStyle(String style) {this.style = style;}
  public String getStyle(){return this.style;}

  /**
   * @attribute required="false" rtexprvalue="true" description="The class name of the index"
   */
  public void setClassName(String className) {this.className = className;}
  public String getClassName(){return this.className;}

  /**
   * @attribute required="false" rtexprvalue="true" description="Id of the &lt;ul&gt; tag"
   */
  public void setId(String id) {this.id = id;}
  public String getId(){return this.id;}

  /**
   * @attribute required="false" rtexprvalue="true" description="The delay in milliseconds between the items"
   */
  public void setDelay(int delayValue) {this.delayValue = delayValue;}
  public int getDelay() { return this.delayValue;}

  /**
   * @attribute required="false" rtexprvalue="true" description="The name of the bean, the source of data, stored in any scope."
   */
  public void setName(String name) {this.name = name;}
  public String getName() { return this.name;}

  /**
   * @attribute required="false" rtexprvalue="true" description="The iteratable source from which the options are made"
   */
  public void setSource(Object source)
  {
	  // set a strong base on data source.
	  if (source instanceof Vector) // cover vector first
	  {  
		  // Vector is tested before Collection so it is read through an enumeration. A null or
		  // unsupported source sets nothing.
		  this.enumeration = ((Vector)source).elements();
	  }
	  else if (source instanceof Enumeration) // cover enumeration second
	  {   
		  this.enumeration = (Enumeration)source;
	  }
	  else if (source instanceof Iterator) // cover iterator third
	  {  
		  this.iterator = (Iterator)source; 
	  }
	  else if (source instanceof Collection) // cover collection fourth
	  {   
		  this.collection = (Collection)source; 
		  // doStartTag reads only this iterator; the collection field is kept for reference.
		  this.iterator = collection.iterator(); 
	  }
	  else if (source instanceof Object[]) // cover array last
	  {   
		  this.array = (Object[])source; 
	  } 
  }

	/**
	 * Add a new item into the list
	 */
	public void addOption(String text, String className, String style) 
	{
		String option = text;

		// build the html option first:
		if(className!=null || style!=null)
		{
			StringBuffer sb = new StringBuffer("<span");
			if(className!=null) sb.append(" class=\"").append(className).append("\"");
			if(style!=null) sb.append(" style=\"").append(style).append("\"");
			sb.append(">");
			sb.append(option);
			sb.append("</span>");
			option = sb.toString();
		}

		// insert the option
		if(this.options==null) this.options = new Vector<String>();
		// Text, className and style are stored as given. createOption escapes its text first, but
		// bodies from nested option tags arrive unescaped.
		this.options.addElement(option);
	}

	
	
	/**
	 * Populate the options from the data source (if any), then let the body
	 * content be evaluated so that nested option tags can add their items.
	 * @throws JspException 
	 */	
	public int doStartTag() throws JspException
	{

	  // a name has been provided for the data source
	  if(this.name!=null)
	  {
		  // A missing bean is an error, but setSource silently ignores a bean of an unsupported
		  // type.
		  Object bean = getBean(this.name);
		  if(bean!=null) setSource(bean);
		  else throw new JspException("Cannot find a bean "+this.name);
	  }
		

	  // the source of data is an array
	  if (this.array != null)
	  {
		  // Only one source is read, in the order array, enumeration, iterator. If both name and
		  // source filled more than one field, the others stay unused until dropData.
		  for (int i = 0; i<this.array.length; i++)
		  {   
			  createOption(this.array[i], null, null);   
		  }
		  // Cleared so that a reused instance does not add the same items again.
		  this.array = null;
	  }
	  // the source of data is an enumeration
	  else if (this.enumeration != null)
	  {
		  while (this.enumeration.hasMoreElements())
		  {   
			  createOption(this.enumeration.nextElement(), null, null);
		  }
		  // The enumeration is exhausted here, so passing the same one again yields no items.
		  this.enumeration = null;
	  }
	  // the source of data is an iterator
	  else if (this.iterator != null)
	  {
		  while (this.iterator.hasNext())
		  {   
			  createOption(this.iterator.next(), null, null); 
		  }
		  this.iterator = null;
	  }
	 
	  // this is where to work on the body content if present
	  return EVAL_BODY_BUFFERED;
	}
    
	  
	/**
	 * This is the closing tag. The purpose here is to generate the output and returns
	 * it so that it is inserted at the same place where the tag appears in the jsp file.
	 */
	public int doEndTag() throws JspException
	{

		// build the output (both javascript and html) into a StringBuffer which is then returned
		
		StringBuffer sb = new StringBuffer("");

		// there must be some &lt;li&gt; tags, or what's the point of using it in the first place
		if(options==null) throw new JspException("you must provide either name or source for the list");

		// Lists without an id all share this default, so they also share one element id and one
		// set of script variables.
		if(id==null) id=DEFAULT_ID;
		
		// javascript first
sb.append("\n<script language=\"JavaScript\" type=\"text/javascript\">\n");
// Every script name is prefixed with the id, so two lists on one page keep separate state only if
// their ids differ. The id must also be valid inside a JavaScript identifier.
sb.append("var ").append(id).append("_Curr").append("=0;");
// Pause is -1 until the first run attaches the mouse handlers, then 0 while scrolling and 1 while
// the pointer is over the list.
sb.append("var ").append(id).append("_Pause").append("=-1;");
sb.append("function ").append(id).append("_Scroll").append("()");
sb.append("{  if(").append(id).append("_Pause").append("==-1) {");
sb.append("var elm=document.getElementById(\"").append(id).append("\");");
sb.append("if(window.addEventListener) {");
sb.append("elm.addEventListener(\"mouseover\",").append(id).append("_MouseOver,false);");
sb.append("elm.addEventListener(\"mouseout\",").append(id).append("_MouseOut,false); }");
sb.append("else if(window.attachEvent) {");
sb.append("elm.attachEvent(\"onmouseover\",").append(id).append("_MouseOver);");
sb.append("elm.attachEvent(\"onmouseout\",").append(id).append("_MouseOut);}");
sb.append(id).append("_Pause").append("=0; }");
sb.append("if(").append(id).append("_Pause").append("==0) {");
sb.append("var list=document.getElementById(\"").append(id).append("\").getElementsByTagName(\"li\");");
// Wraps to the previous item: with 3 items and Curr 0, Last is 2, so item 2 is hidden, item 0 is
// shown and Curr becomes 1. With a single item the same li is hidden and shown again, so it stays
// visible.
sb.append(id).append("_Last").append("=(").append(id).append("_Curr").append("==0)?list.length-1:").append(id).append("_Curr").append("-1;");
sb.append("list.item(").append(id).append("_Last").append(").style.display=\"none\";");
sb.append("list.item(").append(id).append("_Curr").append(").style.display=\"inline\";");
sb.append(id).append("_Curr").append("++;");
sb.append("if(").append(id).append("_Curr").append(">=list.length) ").append(id).append("_Curr").append("=0;");
sb.append("  }");
// The timer is rescheduled on every run, even while paused, so a paused list resumes within one
// delay after mouseout.
sb.append("self.setTimeout(\"").append(id).append("_Scroll()\",").append(delayValue).append(");}");
sb.append("function ").append(id).append("_MouseOver").append("() {").append(id).append("_Pause").append("=1;}");
sb.append("function ").append(id).append("_MouseOut").append("() {").append(id).append("_Pause").append("=0;}");
// Scrolling starts on page load because the ul is written after this script, and getElementById
// would not find it any earlier.
sb.append("if(window.addEventListener) { window.addEventListener(\"load\",").append(id).append("_Scroll").append(",false);} else if(window.attachEvent) {");
sb.append("window.attachEvent(\"onload\",").append(id).append("_Scroll").append(");}");
sb.append("</script>\n");

		// html next
		sb.append("<ul");
		if(id!=null) { sb.append(" id=\"").append(id).append("\""); }
		if(className!=null) { sb.append(" class=\"").append(className).append("\""); }
		if(style!=null) 
		{ 
			sb.append(" style=\"").append(style);
			// The default style comes last, so its display, margin and padding win over the same
			// properties in the user style. For example, "color:red" becomes
			// "color:red;display:inline; margin:0px; padding:0px".
			if(!style.endsWith(";")) sb.append(";"); // terminate the user style before appending the default one
			sb.append(DEFAULT_STYLE); // this is needed to make a scroller across a list of <li> tags
			sb.append("\""); 
		}
		else sb.append(" style=\"").append(DEFAULT_STYLE).append("\""); // ensure only one item is showing at a time
		sb.append(">\n");
		if(options!=null)
		{
			for(int i=0; i<options.size(); i++)
			{
				// Every item starts hidden; the script shows one at a time.
				sb.append("<li style=\"display:none\">").append(options.elementAt(i)).append("</li>\n");
			}
		}
		sb.append("</ul>\n");
		
		try
		{			
			pageContext.getOut().write(sb.toString());
		} 
		catch (Exception e) 
		{
			// Only the exception's text is kept in the message.
			throw new JspException("Could not write data "+e.toString());
		}

		// drop the items so that the same object could be re-used at the next call; the attributes
		// stay, as the container need not set them again on a reused handler
		this.options = null;

		return EVAL_PAGE;
	}



	  
	/**
	 * Release all allocated resources.
	 */
	public void release()
	{
		super.release();
		dropData();
	}

	private void dropData()
	{
		this.options = null;
		this.className = null;
		this.style = null;
		this.id = null;
		this.name = null;
		this.collection = null;
		this.iterator = null;
		this.enumeration = null;
		this.array = null;
		this.delayValue = 2000;
	}

	
	
	



	// --------------------------------------------- PRIVATE METHODS  ---------------------------------------------

	private void createOption(Object o, String className, String style) throws JspException
	{
		// "" + o turns a null element into the text "null".
		addOption(escapeHtml("" + o), className, style);
	} 

	private static String escapeHtml(String s)
	{
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}



	/**
	 * Get a bean from the datasource of it has been provided
	 * @param name The name of the bean
	 * @return The bean (Object type)
	 */
	private Object getBean(String name)
	{
		// locate and return the bean
  		Object bean = null;
  		// Scopes are searched page, request, session (if the page has one), then application; the
  		// first non-null value wins.
  		if((bean=pageContext.getAttribute(name, PageContext.PAGE_SCOPE))!=null) return bean;
  		if((bean=pageContext.getAttribute(name, PageContext.REQUEST_SCOPE))!=null) return bean;
  		if(pageContext.getSession()!=null && (bean=pageContext.getAttribute(name, PageContext.SESSION_SCOPE))!=null) return bean;
  		if((bean=pageContext.getAttribute(name, PageContext.APPLICATION_SCOPE))!=null) return bean;
  		// This is null when no scope holds the name, and doStartTag then throws.
  		return bean;
	} 
	
	
	
}
