package com.uc4.extensibility.iface;

/**
 * Resource for putRAResource and getRAResource from ConsoleInterface.
 * 
 * @see com.uc4.extensibility.iface.ICITServerFunctions
 * 
 */
public final class ResourceName {
    /**
     * Both names are final and never null, so an instance cannot change after construction.
     */
    private final String storeObjectName;
    private final String entryName;

    /**
     * @param storeObjectName Name of the StoreObject.
     * @param entryName Name of the Entry.
     */
    public ResourceName(String storeObjectName, String entryName) {
        // Nulls are rejected here, so the getters never return null. Empty strings are still
        // accepted.
        if (storeObjectName == null) {
            throw new IllegalArgumentException("Name of the storage object is required.");
        }
        if (entryName == null) {
            throw new IllegalArgumentException("Name of the entry in the storage object is required.");
        }

        this.storeObjectName = storeObjectName;
        this.entryName = entryName;
    }

    /**
     * @return Name of the StoreObject.
     */
    public String getStoreObjectName() {
        return storeObjectName;
    }

    /**
     * @return Name of the Entry.
     */
    public String getEntryName() {
        return entryName;
    }

    /**
     * Returns a string representation of the object.
     * 
     * @return String StoreObjectName and EntryName.
     */
    @Override
    public String toString() {
        return "ResourceName [storeObjectName=" + storeObjectName + ", entryName=" + entryName + "]";
    }
}
