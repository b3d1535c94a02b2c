/*
 * One saved home: its name, stored location and icon text.
 */
package alnoria.crossplayhomes;

record HomeRecord(String name, SavedLocation location, String icon) {}
