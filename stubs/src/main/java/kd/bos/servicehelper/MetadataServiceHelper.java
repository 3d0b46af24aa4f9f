// Stand-in for the platform's metadata service: answers from the metadata cache.
package kd.bos.servicehelper;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

public class MetadataServiceHelper {

    public static MainEntityType getDataEntityType(String number) {
        return EntityMetadataCache.getDataEntityType(number);
    }
}
