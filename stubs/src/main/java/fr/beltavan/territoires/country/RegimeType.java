// Stand-in for Territoires' RegimeType: the political regime a nation is created with.
package fr.beltavan.territoires.country;

public enum RegimeType { DEMOCRATIE }
