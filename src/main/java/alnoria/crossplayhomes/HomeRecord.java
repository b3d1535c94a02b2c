package alnoria.crossplayhomes;

record HomeRecord(String name, HomeLocation location, String world) {}
