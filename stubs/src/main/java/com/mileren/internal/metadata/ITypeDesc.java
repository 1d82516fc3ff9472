/* Stand-in for the grid platform's type metadata: only the members the console calls (see README). */
package com.mileren.internal.metadata;

import java.util.Map;

import com.mileren.metadata.index.SpaceIndex;

public interface ITypeDesc {
    String getTypeName();

    String[] getSuperClassesNames();

    boolean isFifoSupported();

    boolean isReplicable();

    String getIdPropertyName();

    String getRoutingPropertyName();

    int getNumOfFixedProperties();

    PropertyInfo getFixedProperty(int index);

    Map<String, SpaceIndex> getIndexes();
}
