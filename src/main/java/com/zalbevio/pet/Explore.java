package com.zalbevio.pet;

/**
 * Row of explore.json. The game reads none of its fields yet.
 */
public class Explore {
}
