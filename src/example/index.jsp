<%@ page import="java.util.*" %>
<%@ taglib prefix="cjtaglib" uri="urn:cjtaglib" %>
<html>
<head><title>cjtaglib scrolling lists</title>
<style>.hot { font-weight: bold } .colors { color: navy }</style></head>
<body>
<div>Nested options:
<cjtaglib:list id="news" delay="1500">
  <cjtaglib:option>The first item</cjtaglib:option>
  <cjtaglib:option>The second item, with <i>markup</i></cjtaglib:option>
  <cjtaglib:option className="hot" style="color:red">The third item, with className and style</cjtaglib:option>
</cjtaglib:list></div>

<div>A source collection:
<cjtaglib:list id="colors" className="colors" style="font-style:italic"
    source='<%= Arrays.asList("Red", "Green", "Blue") %>'/></div>

<% request.setAttribute("books", new String[] {"Java Script for Dummies", "Tags & <Scrolling>"}); %>
<div>A named bean:
<cjtaglib:list id="books" name="books" delay="3000"/></div>
</body>
</html>
