package com.cj.listscroll;

import java.io.File;
import java.nio.file.Files;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;

/**
 * Serves a folder of JSP pages in embedded Tomcat, the tags being found through the descriptor in
 * target/classes as a web application finds it in the jar. "mvn test-compile exec:java" serves the
 * example page, src/example/index.jsp, on http://localhost:8080/.
 */
public class ExampleServer
{
	public static void main(String[] args) throws Exception
	{
		// await() blocks until the server receives its shutdown command, so the page stays served
		// until then.
		start(8080, new File("src/example")).getServer().await();
	}

	public static Tomcat start(int port, File docBase) throws Exception
	{
		Tomcat tomcat = new Tomcat();
		// Compiled pages and other work files go under this base directory; a new temporary one
		// starts each run without them.
		tomcat.setBaseDir(Files.createTempDirectory("tomcat").toString());
		tomcat.setPort(port);
		// Creates the default connector; without this call Tomcat starts without listening on the
		// port.
		tomcat.getConnector();
		Context context = tomcat.addWebapp("", docBase.getAbsolutePath());
		// Under "mvn exec:java" Tomcat and the tags are not on the system class path.
		context.setParentClassLoader(ExampleServer.class.getClassLoader());
		// target/classes is a folder, not a jar, so its META-INF/cjtaglib.tld is found only when
		// folders on the class path are scanned too.
		((StandardJarScanner)context.getJarScanner()).setScanAllDirectories(true);
		tomcat.start();
		return tomcat;
	}
}
