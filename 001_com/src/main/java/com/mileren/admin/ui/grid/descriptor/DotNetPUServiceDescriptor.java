/*
 * Describes a .NET container service; all its values come from the base descriptor.
 */
package com.mileren.admin.ui.grid.descriptor;

import org.openspaces.interop.DotnetContainerServiceDetails;

public class DotNetPUServiceDescriptor extends PUServiceDescriptor {

    public DotNetPUServiceDescriptor(DotnetContainerServiceDetails details) {
        super(details);
    }
}
