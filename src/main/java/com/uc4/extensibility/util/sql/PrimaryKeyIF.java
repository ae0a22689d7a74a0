package com.uc4.extensibility.util.sql;

/********************************************************************************************
 * Marker interface.
 */
public interface PrimaryKeyIF
{
}
