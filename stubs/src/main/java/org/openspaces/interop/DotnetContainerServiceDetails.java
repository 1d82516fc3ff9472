/* Stand-in for the grid platform's processing-unit details: only the members the console calls (see README). */
package org.openspaces.interop;

import org.openspaces.pu.service.PlainServiceDetails;

public class DotnetContainerServiceDetails extends PlainServiceDetails {
    private static final long serialVersionUID = 1L;

    public DotnetContainerServiceDetails(String id, String description, String longDescription) {
        super(id, "dotnet", "dotnet", description, longDescription);
    }
}
