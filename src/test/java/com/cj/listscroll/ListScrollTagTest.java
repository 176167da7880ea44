/*
 * One embedded Tomcat, started once for the class on a free port, serves a temporary folder. Each
 * test writes a JSP page into that folder with serve, fetches it over HTTP, and matches the text
 * against markup built by ul or against exception messages. All tests share the server, the folder
 * and the page counter.
 */
package com.cj.listscroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each test serves a JSP page that uses the tags through embedded Tomcat and reads the response.
 */
public class ListScrollTagTest
{
	/**
	 * Tomcat's document base; pages are written into it while the server is already running.
	 */
	private static File pages;
	private static Tomcat tomcat;
	/**
	 * Gives each served page a new name, so no test overwrites a page served earlier.
	 */
	private static int count = 0;
	/**
	 * The inline style that ends every rendered ul; a style given on the list is placed before it.
	 */
	private static final String STYLE = "display:inline; margin:0px; padding:0px";

	@BeforeClass
	public static void start() throws Exception
	{
		pages = Files.createTempDirectory("pages").toFile();
		// Port 0 lets the system choose a free port; serve reads the bound port back from the
		// connector.
		tomcat = ExampleServer.start(0, pages);
	}

	@AfterClass
	public static void stop() throws Exception
	{
		tomcat.stop();
		tomcat.destroy();
	}

	@Test
	public void nestedOptionsAreListedInOrderTrimmedAndUnescaped() throws Exception
	{
		String page = serve("<cjtaglib:list id=\"news\">\n<cjtaglib:option> First </cjtaglib:option>\n"
			+ "<cjtaglib:option><b>Second</b></cjtaglib:option>\n</cjtaglib:list>");
		// Splitting on "<script" gives one more piece than there are occurrences, so exactly one
		// script element is expected.
		assertEquals(1, page.split("<script").length - 1);
		assertTrue(page.contains("function news_Scroll()"));
		// The script is followed directly by the list; " First " is trimmed to "First", while the
		// markup inside the second option is kept unescaped.
		assertTrue(page.contains("</script>\n" + ul("news", "First", "<b>Second</b>")));
	}

	@Test
	public void optionClassNameAndStyleWrapTheItemInASpan() throws Exception
	{
		String page = serve("<cjtaglib:list><cjtaglib:option className=\"hot\" style=\"color:red\">A</cjtaglib:option>"
			+ "<cjtaglib:option className=\"hot\">B</cjtaglib:option><cjtaglib:option style=\"color:red\">C</cjtaglib:option>"
			+ "</cjtaglib:list>");
		// Without an id the list takes the id lstscrltgcj2006, and a span carries only the
		// attributes that were given.
		assertTrue(page.contains(ul("lstscrltgcj2006", "<span class=\"hot\" style=\"color:red\">A</span>",
			"<span class=\"hot\">B</span>", "<span style=\"color:red\">C</span>")));
	}

	@Test
	public void everyKindOfSourceGivesItsElementsEscapedAndInOrder() throws Exception
	{
		// The same two strings arrive as a Vector, an Enumeration, an Iterator and a Set; the
		// array adds quote characters and a null element.
		String page = serve("<% Vector v = new Vector(Arrays.asList(\"a<b\", \"c&d\"));"
			+ " Object[] array = {\"\\\"q'\", null}; %>"
			+ "<cjtaglib:list id=\"v\" source=\"<%= v %>\"/><cjtaglib:list id=\"e\" source=\"<%= v.elements() %>\"/>"
			+ "<cjtaglib:list id=\"i\" source=\"<%= v.iterator() %>\"/>"
			+ "<cjtaglib:list id=\"c\" source=\"<%= new LinkedHashSet(v) %>\"/>"
			+ "<cjtaglib:list id=\"a\" source=\"<%= array %>\"/>");
		for (String id : new String[] {"v", "e", "i", "c"})
		{
			assertTrue(id, page.contains(ul(id, "a&lt;b", "c&amp;d")));
		}
		// Quotes become &quot; and &#39;, and a null element renders as the text null.
		assertTrue(page.contains(ul("a", "&quot;q&#39;", "null")));
	}

	@Test
	public void aNamedBeanIsTakenFromTheFirstScopeHoldingIt() throws Exception
	{
		// Each removal exposes the next scope, so the lookup order is page, request, session,
		// application.
		String page = serve("<% application.setAttribute(\"books\", new String[] {\"application\"});"
			+ " session.setAttribute(\"books\", new String[] {\"session\"});"
			+ " request.setAttribute(\"books\", new String[] {\"request\"});"
			+ " pageContext.setAttribute(\"books\", new String[] {\"page\"}); %>"
			+ "<cjtaglib:list id=\"p\" name=\"books\"/><% pageContext.removeAttribute(\"books\", PageContext.PAGE_SCOPE); %>"
			+ "<cjtaglib:list id=\"r\" name=\"books\"/><% request.removeAttribute(\"books\"); %>"
			+ "<cjtaglib:list id=\"s\" name=\"books\"/><% session.removeAttribute(\"books\"); %>"
			+ "<cjtaglib:list id=\"a\" name=\"books\"/><% application.removeAttribute(\"books\"); %>");
		assertTrue(page.contains(ul("p", "page")));
		assertTrue(page.contains(ul("r", "request")));
		assertTrue(page.contains(ul("s", "session")));
		assertTrue(page.contains(ul("a", "application")));
		// With sessions off, the lookup still reaches application scope.
		assertTrue(serve("<%@ page session=\"false\" %><% application.setAttribute(\"books\", new String[] {\"application\"}); %>"
			+ "<cjtaglib:list id=\"a\" name=\"books\"/><% application.removeAttribute(\"books\"); %>").contains(ul("a", "application")));
		// The error page's text is returned because serve reads the error stream.
		assertTrue(serve("<cjtaglib:list name=\"books\"/>").contains("JspException: Cannot find a bean books"));
	}

	@Test
	public void listAttributesNameStyleAndTimeTheList() throws Exception
	{
		String page = serve("<cjtaglib:list id=\"a\" className=\"big\" style=\"color:red\" delay=\"500\">"
			+ "<cjtaglib:option>x</cjtaglib:option></cjtaglib:list>"
			+ "<cjtaglib:list style=\"color:red;\"><cjtaglib:option>x</cjtaglib:option></cjtaglib:list>");
		assertTrue(page.contains("<ul id=\"a\" class=\"big\" style=\"color:red;" + STYLE + "\">"));
		assertTrue(page.contains("self.setTimeout(\"a_Scroll()\",500);"));
		// A trailing semicolon on the given style is not doubled before the default style.
		assertTrue(page.contains("<ul id=\"lstscrltgcj2006\" style=\"color:red;" + STYLE + "\">"));
		// Without delay the scroll timer uses 2000.
		assertTrue(page.contains("self.setTimeout(\"lstscrltgcj2006_Scroll()\",2000);"));
	}

	@Test
	public void mistakesFailThePage() throws Exception
	{
		String none = "JspException: you must provide either name or source for the list";
		assertTrue(serve("<cjtaglib:list id=\"x\"></cjtaglib:list>").contains(none));
		// An empty source fails just as a missing one does.
		assertTrue(serve("<cjtaglib:list source=\"<%= new ArrayList() %>\"/>").contains(none));
		assertTrue(serve("<cjtaglib:option>A</cjtaglib:option>").contains("JspException: Could not find ancestor select"));
	}

	@Test
	public void pooledHandlersShowOnlyTheirOwnList() throws Exception
	{
		String body = "<cjtaglib:list id=\"a\"><cjtaglib:option>A1</cjtaglib:option><cjtaglib:option>A2</cjtaglib:option>"
			+ "</cjtaglib:list><cjtaglib:list id=\"b\"><cjtaglib:option>B1</cjtaglib:option></cjtaglib:list>";
		String page = serve(body);
		assertTrue(page.contains(ul("b", "B1")));
		// List b must hold only B1, and a second serve must match the first, so no list carries
		// items from another list or an earlier request.
		assertEquals(page, serve(body));
	}

	/**
	 * The ul that a list with the given id and items renders, with the default style.
	 */
	private static String ul(String id, String... items)
	{
		StringBuilder sb = new StringBuilder("<ul id=\"" + id + "\" style=\"" + STYLE + "\">\n");
		for (String item : items) sb.append("<li style=\"display:none\">").append(item).append("</li>\n");
		return sb.append("</ul>").toString();
	}

	/**
	 * Serves the body as a page that imports the tags, and returns the response, an error's too.
	 */
	private static String serve(String body) throws Exception
	{
		String name = "page" + (count++) + ".jsp";
		String page = "<%@ page import=\"java.util.*\" %><%@ taglib prefix=\"cjtaglib\" uri=\"urn:cjtaglib\" %>" + body;
		Files.write(new File(pages, name).toPath(), page.getBytes("UTF-8"));
		HttpURLConnection connection = (HttpURLConnection)new URL("http://localhost:"
			+ tomcat.getConnector().getLocalPort() + "/" + name).openConnection();
		// Responses of 400 and above are read from the error stream, since getInputStream throws
		// for them.
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		// The delimiter \A matches only at the start of input, so next returns the whole response.
		return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
	}
}
