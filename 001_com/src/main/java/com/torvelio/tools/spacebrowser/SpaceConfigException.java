/*
 * Checked exception for configuration problems; SpaceConfigPanel.getConfig catches it and shows
 * its message to the user in a dialog.
 */
package com.torvelio.tools.spacebrowser;

public class SpaceConfigException extends Exception
{
    public SpaceConfigException()
    {
    }

    public SpaceConfigException(String message)
    {
        super(message);
    }

    public SpaceConfigException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public SpaceConfigException(Throwable cause)
    {
        super(cause);
    }
}
