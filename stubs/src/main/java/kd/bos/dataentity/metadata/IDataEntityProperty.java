// Stand-in for the platform's entity property interface.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty {

    String getName();

    String getAlias();

    LocaleString getDisplayName();
}
