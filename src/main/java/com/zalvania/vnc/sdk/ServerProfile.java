/*
 * A server profile entry: a type, name, description and optional password, plus a used flag that
 * starts false and is never cleared here. markIfMatches sets the flag when another profile has the
 * same type, name and description; the password plays no part in matching.
 */
package com.zalvania.vnc.sdk;

class ServerProfile
{
    protected int type;
    protected String name;
    protected String password;
    protected String description;
    protected boolean used;

    public ServerProfile(int type, String name, String description, String password)
    {
        super();
        this.type = type;
        this.name = name;
        this.description = description;
        this.password = password;
        this.used = false;
    }

    public ServerProfile(int type, byte[] name, byte[] description)
    {
        this.type = type;
        // The bytes are decoded with the platform default charset, and the password stays null.
        this.name = new String(name);
        this.description = new String(description);
        this.password = null;
        this.used = false;
    }

    public int getType()
    {
        return type;
    }

    public boolean matches(ServerProfile profile)
    {
        // A null profile never matches.
        return profile != null && type == profile.type && name.equals(profile.name) && description.equals(profile.description);
    }

    public String getPassword()
    {
        return password;
    }

    public boolean markIfMatches(ServerProfile profile)
    {
        // Returns the flag, not the match result: a profile marked earlier still returns true for
        // a profile that does not match.
        if (matches(profile))
            markUsed();
        return isUsed();
    }

    public boolean isUsed()
    {
        return used;
    }

    public void markUsed()
    {
        this.used = true;
    }
}
