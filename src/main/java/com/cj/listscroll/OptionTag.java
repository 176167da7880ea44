package com.cj.listscroll;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 *This is an option tag for the list (scroller). Its ancestor must be the listScroll tag.
 *
 */
public class OptionTag extends BodyTagSupport
{

  private String className = null;
  private String style = null;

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
	* Pass the body content to the enclosing list as a new option.
	* @exception JspException if a JSP exception has occurred
	*/
  public int doAfterBody() throws JspException
  {
	  // Finds the nearest enclosing list tag at any depth, not only the direct parent.
	  ListScrollTag listScrollTag = 
		  (ListScrollTag)findAncestorWithClass(this, ListScrollTag.class);

	  if (listScrollTag == null)
	  {  throw new JspException("Could not find ancestor select");  }

	  BodyContent body = getBodyContent();
	  // The body is null for an empty element, which adds an empty item.
	  String bodyString = (body == null) ? "" : body.getString();
	  // The body is passed on unescaped, so markup inside an option is rendered.
	  listScrollTag.addOption(bodyString.trim(), this.className, this.style);

	  // Clear the body for next iteration
	  if (body != null) body.clearBody();

	  // The body is evaluated once, giving one item per tag.
	  return (SKIP_BODY);
  }
	  
	  
	  
	/**
	* Keep the attributes: the container need not set them again when it re-uses the tag.
	*/
	public int doEndTag() throws JspException
	{
		return EVAL_PAGE;
	}





	  
	/**
	 * Release all allocated resources.
	 */
	public void release()
	{
		dropData();
	}
	
	private void dropData()
	{
		this.className = null;
		this.style = null;
	}

}
