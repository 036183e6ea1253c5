// Stand-in for the maker's persistence library, which no registry serves: keeps the names of the
// tables that the loaded data dictionaries define.
package com.adventnet.db.persistence.metadata.util;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MetaDataUtil {

    private static final Set<String> TABLE_NAMES = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);

    /**
     * Reads the table elements of the dictionary at url; a null url (a missing dictionary) fails.
     * The flag is not used by this stand-in.
     */
    public static void loadDataDictionary(URL url, boolean flag) throws Exception {
        if (url == null) {
            throw new FileNotFoundException("Data dictionary not found");
        }
        try (InputStream in = url.openStream()) {
            NodeList tables = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("table");
            for (int i = 0; i < tables.getLength(); i++) {
                TABLE_NAMES.add(((Element) tables.item(i)).getAttribute("name"));
            }
        }
    }

    /**
     * @return whether a loaded dictionary defines the table, in any letter case
     */
    public static boolean isTableDefined(String tableName) {
        return TABLE_NAMES.contains(tableName);
    }
}
