/*
 * Holds one auto message: its lines, the worlds where it is not shown, and whether a permission is
 * needed and which one. The constructor stores the given lists directly and the getters return
 * those same lists.
 */
package de.rennetro.eam.utils;

import java.util.List;

public class AutoMessage {
    private List<String> lines;
    private List<String> worldblacklist;
    private boolean permissionused;
    private String permission;
    public AutoMessage(List<String> lines, List<String> worldblacklist, boolean permissionused, String permission)
    {
        this.lines = lines;
        this.worldblacklist = worldblacklist;
        this.permissionused = permissionused;
        this.permission = permission;
    }
    
    public List<String> getLines()
    {
        return this.lines;
    }
    public List<String> getWorldBlackList()
    {
        return this.worldblacklist;
    }
    public String getPermission()
    {
        return this.permission;
    }
    
    /**
     * getPermission is only consulted when this returns true.
     */
    public boolean needPermission()
    {
        return this.permissionused;
    }
}
