// Stand-in for the maker's persistence library, which no registry serves. Its package holds the
// dictionaries conf/meta-dd.xml and conf/data-dictionary.xml (in 003_mfw) that MetaDataUtil loads.
package com.adventnet.db.persistence.metadata;

public class DataDictionary {
}
