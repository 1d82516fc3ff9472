/* Stand-in for the grid platform's service-grid core: only the members the console calls (see README). */
package org.jini.rio.opstring;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.jini.rio.core.OperationalString;
import org.jini.rio.core.ServiceBeanConfig;
import org.jini.rio.core.ServiceElement;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads deployment descriptors. A descriptor is an XML document whose root is one &lt;opstring&gt; or holds
 * several (any root name):
 * <pre>
 * &lt;opstring name="app" codebase="http://host:port/"&gt;
 *     &lt;service name="data" pu="templates/datagrid" instances="2" backups="1"
 *              cluster-schema="partitioned-sync2backup" max-instances-per-vm="1" max-instances-per-machine="0"
 *              jars="a.jar,b.jar" provision="dynamic|external"&gt;
 *         &lt;property bean="space" name="key" value="value"/&gt;   (no bean: a context-level property)
 *     &lt;/service&gt;
 *     &lt;opstring name="nested"&gt; ... &lt;/opstring&gt;
 * &lt;/opstring&gt;
 * </pre>
 * Only the names are required: pu defaults to the service name, instances to 1, the rest to none. A nested
 * opstring inherits the codebase. Each service's export URLs are its jars (or the default export jars)
 * against the codebase (or the codebase override). A service override is a properties file or URL whose
 * entries "service.attribute=value" replace that attribute of the named service.
 */
public class OpStringLoader {
    private final ClassLoader loader;
    private String[] groups;
    private String codebaseOverride;
    private String[] defaultExportJars = new String[0];
    private final Properties serviceOverride = new Properties();

    public OpStringLoader(ClassLoader loader) {
        this.loader = loader == null ? OpStringLoader.class.getClassLoader() : loader;
    }

    public void setDefaultGroups(String[] groups) {
        this.groups = groups;
    }

    public void setCodebaseOverride(String codebase) {
        this.codebaseOverride = codebase;
    }

    public void setDefaultExportJars(String[] jars) {
        this.defaultExportJars = jars;
    }

    public void setServiceOverride(String location) throws IOException {
        try (InputStream in = toURL(location).openStream()) {
            serviceOverride.load(in);
        }
    }

    /** A file path, a URL or a class-path resource. */
    public OperationalString[] parseOperationalString(String location) throws IOException {
        return parseOperationalString(toURL(location));
    }

    public OperationalString[] parseOperationalString(File file) throws IOException {
        return parseOperationalString(file.toURI().toURL());
    }

    public OperationalString[] parseOperationalString(URL url) throws IOException {
        if (url == null)
            throw new IOException("No deployment descriptor given");
        Element root;
        try (InputStream in = url.openStream()) {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Invalid deployment descriptor " + url + ": " + e.getMessage(), e);
        }
        List<Element> opStrings = root.getTagName().equals("opstring") ? List.of(root) : children(root, "opstring");
        OperationalString[] result = new OperationalString[opStrings.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = opString(opStrings.get(i), url, null);
        return result;
    }

    private OperationalString opString(Element el, URL loadedFrom, String parentCodebase) throws IOException {
        String name = required(el, "name");
        String codebase = el.hasAttribute("codebase") ? el.getAttribute("codebase") : parentCodebase;
        List<ServiceElement> services = new ArrayList<>();
        for (Element s : children(el, "service"))
            services.add(service(s, name, codebaseOverride != null ? codebaseOverride : codebase));
        List<OperationalString> nested = new ArrayList<>();
        for (Element n : children(el, "opstring"))
            nested.add(opString(n, loadedFrom, codebase));
        return new OperationalString(name, services.toArray(new ServiceElement[0]),
                nested.toArray(new OperationalString[0]), loadedFrom);
    }

    private ServiceElement service(Element el, String opStringName, String codebase) throws IOException {
        String name = required(el, "name");
        Map<String, Properties> beanProperties = new HashMap<>();
        for (Element p : children(el, "property"))
            beanProperties.computeIfAbsent(p.getAttribute("bean"), b -> new Properties())
                    .setProperty(required(p, "name"), p.getAttribute("value"));
        String pu = attr(el, name, "pu");
        ServiceElement element = new ServiceElement(pu.isEmpty() ? name : pu,
                new ServiceBeanConfig(name, opStringName, groups, beanProperties, null));
        String schema = attr(el, name, "cluster-schema");
        element.setCluster(schema.isEmpty() ? null : schema, number(el, name, "instances", 1), number(el, name, "backups", 0));
        element.setMaxInstances(number(el, name, "max-instances-per-vm", 0), number(el, name, "max-instances-per-machine", 0));
        if (attr(el, name, "provision").equalsIgnoreCase("external"))
            element.setProvisionType(ServiceElement.EXTERNAL);
        String jars = attr(el, name, "jars");
        if (codebase != null && !codebase.isEmpty()) {
            URL base = new URL(codebase.endsWith("/") ? codebase : codebase + "/");
            List<URL> urls = new ArrayList<>();
            for (String jar : jars.isEmpty() ? defaultExportJars : jars.split(","))
                urls.add(new URL(base, jar.trim()));
            element.setExportURLs(urls.toArray(new URL[0]));
        }
        return element;
    }

    private String attr(Element el, String service, String attribute) {
        return serviceOverride.getProperty(service + "." + attribute, el.getAttribute(attribute)).trim();
    }

    private int number(Element el, String service, String attribute, int def) throws IOException {
        String value = attr(el, service, attribute);
        try {
            return value.isEmpty() ? def : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new IOException("Service " + service + ": " + attribute + " is not a number: " + value);
        }
    }

    private static String required(Element el, String attribute) throws IOException {
        String value = el.getAttribute(attribute).trim();
        if (value.isEmpty())
            throw new IOException("<" + el.getTagName() + "> without " + attribute);
        return value;
    }

    private static List<Element> children(Element el, String tag) {
        List<Element> list = new ArrayList<>();
        for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && ((Element) n).getTagName().equals(tag))
                list.add((Element) n);
        return list;
    }

    private URL toURL(String location) throws IOException {
        File file = new File(location);
        if (file.exists())
            return file.toURI().toURL();
        try {
            return new URL(location);
        } catch (MalformedURLException notAURL) {
            URL resource = loader.getResource(location);
            if (resource == null)
                throw new IOException("Not found: " + location);
            return resource;
        }
    }
}
