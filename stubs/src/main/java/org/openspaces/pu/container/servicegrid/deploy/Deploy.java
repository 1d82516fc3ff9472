/* Stand-in for the grid platform's processing-unit deployer: only the members the console calls (see README). */
package org.openspaces.pu.container.servicegrid.deploy;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import net.jini.admin.Administrable;

import org.jini.rio.core.OperationalString;
import org.jini.rio.core.ServiceBeanConfig;
import org.jini.rio.core.ServiceElement;
import org.jini.rio.opstring.OpStringLoader;
import org.jini.rio.resources.servicecore.ServiceAdmin;
import org.w3c.dom.Node;
import org.w3c.dom.NamedNodeMap;

/**
 * Builds the OperationalString of a processing-unit deployment from deployer arguments "[options] pu", pu
 * being a template ("templates/datagrid", "templates/memcached"), a processing unit the manager serves,
 * a path to one, or a deployment descriptor file (*.xml), which OpStringLoader reads as it is (options ignored)
 * so that the deployment remembers it and Update can reload it. Options:
 * <pre>
 * -properties [bean] embed://k=v;k2=v2;   or a properties file/URL; without a bean: context-level properties
 * -secured true|false                      the context-level property "secured"
 * -override-name name                      the deployment name (default: pu's last path segment, no extension)
 * -cluster [total_members=N[,B]] [schema=S]  N instances with B backups each, clustered by schema S
 * -max-instances-per-vm N, -max-instances-per-machine N
 * -sla file                                an XML file whose root element has the attributes of a &lt;service&gt;
 *                                          of OpStringLoader's descriptor; the options above override them
 * </pre>
 * The result holds one service element of that name.
 */
public class Deploy {
    private static final String EMBED = "embed://";

    private String[] groups;
    private URL codebase;

    public void setGroups(String[] groups) {
        this.groups = groups;
    }

    /** Takes the manager's code server (from its admin's element) to export the processing units it serves. */
    public void initializeDiscovery(Administrable gsm) throws IOException {
        Object admin = gsm.getAdmin();
        if (admin instanceof ServiceAdmin) {
            URL[] urls = ((ServiceAdmin) admin).getServiceElement().getExportURLs();
            codebase = urls.length == 0 ? null : new URL(urls[0], "/");
        }
    }

    public OperationalString buildOperationalString(String[] args) throws IOException {
        if (args.length == 0)
            throw new IllegalArgumentException("No processing unit given");
        int last = args.length - 1;
        String pu = args[last];
        if (pu.endsWith(".xml") && new File(pu).isFile()) {
            OpStringLoader loader = new OpStringLoader(null);
            loader.setDefaultGroups(groups);
            return loader.parseOperationalString(new File(pu))[0];
        }
        String name = null;
        String slaFile = null;
        Properties settings = new Properties();
        Map<String, Properties> beanProperties = new HashMap<>();
        for (int i = 0; i < last; i++) {
            String option = args[i];
            switch (option) {
                case "-properties":
                    String bean = "";
                    String value = value(args, ++i, option);
                    if (!value.startsWith(EMBED) && i + 1 < last && !args[i + 1].startsWith("-")) {
                        bean = value;
                        value = args[++i];
                    }
                    beanProperties.computeIfAbsent(bean, b -> new Properties()).putAll(properties(value));
                    break;
                case "-secured":
                    beanProperties.computeIfAbsent("", b -> new Properties()).setProperty("secured", value(args, ++i, option));
                    break;
                case "-override-name":
                    name = value(args, ++i, option);
                    break;
                case "-cluster":
                    while (i + 1 < last && !args[i + 1].startsWith("-")) {
                        String[] kv = args[++i].split("=", 2);
                        String v = kv.length > 1 ? kv[1].trim() : "";
                        if (kv[0].equals("total_members")) {
                            String[] members = v.split(",");
                            settings.setProperty("instances", members[0].trim());
                            if (members.length > 1)
                                settings.setProperty("backups", members[1].trim());
                        } else if (kv[0].equals("schema")) {
                            if (!v.isEmpty())
                                settings.setProperty("cluster-schema", v);
                        } else {
                            throw new IllegalArgumentException("Unknown -cluster setting " + args[i]);
                        }
                    }
                    break;
                case "-max-instances-per-vm":
                case "-max-instances-per-machine":
                    String max = value(args, ++i, option).trim();
                    if (!max.isEmpty())
                        settings.setProperty(option.substring(1), max);
                    break;
                case "-sla":
                    slaFile = value(args, ++i, option);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown option " + option);
            }
        }
        Properties sla = slaFile == null ? new Properties() : sla(slaFile);
        sla.putAll(settings);

        if (name == null)
            name = new File(pu).getName().replaceAll("\\.(jar|war|zip)$", "");
        ServiceElement element = new ServiceElement(pu, new ServiceBeanConfig(name, name, groups, beanProperties, null));
        String schema = sla.getProperty("cluster-schema", "");
        element.setCluster(schema.isEmpty() ? null : schema, number(sla, "instances", 1), number(sla, "backups", 0));
        element.setMaxInstances(number(sla, "max-instances-per-vm", 0), number(sla, "max-instances-per-machine", 0));
        File file = new File(pu);
        URL export = file.exists() ? file.toURI().toURL() : codebase == null ? null : new URL(codebase, pu + "/");
        if (export != null)
            element.setExportURLs(new URL[]{export});
        return new OperationalString(name, new ServiceElement[]{element}, new OperationalString[0], null);
    }

    private static String value(String[] args, int i, String option) {
        if (i >= args.length - 1)
            throw new IllegalArgumentException(option + " needs a value");
        return args[i];
    }

    private static int number(Properties p, String key, int def) {
        String v = p.getProperty(key, "").trim();
        try {
            return v.isEmpty() ? def : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(key + " is not a number: " + v);
        }
    }

    private static Properties properties(String value) throws IOException {
        Properties p = new Properties();
        if (value.startsWith(EMBED)) {
            for (String pair : value.substring(EMBED.length()).split(";")) {
                String[] kv = pair.split("=", 2);
                if (!kv[0].trim().isEmpty())
                    p.setProperty(kv[0].trim(), kv.length > 1 ? kv[1] : "");
            }
        } else {
            try (InputStream in = open(value)) {
                p.load(in);
            }
        }
        return p;
    }

    private static Properties sla(String location) throws IOException {
        Properties p = new Properties();
        try (InputStream in = open(location)) {
            NamedNodeMap attributes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getDocumentElement().getAttributes();
            for (int i = 0; i < attributes.getLength(); i++) {
                Node a = attributes.item(i);
                p.setProperty(a.getNodeName(), a.getNodeValue());
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Invalid SLA file " + location + ": " + e.getMessage(), e);
        }
        return p;
    }

    private static InputStream open(String location) throws IOException {
        File file = new File(location);
        return file.exists() ? new FileInputStream(file) : new URL(location).openStream();
    }
}
