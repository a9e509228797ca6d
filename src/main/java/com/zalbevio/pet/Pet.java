/*
 * Holds one pet species' numbers as EncodeInt values, with each stat's range and each evolution
 * kept as arrays.
 */
package com.zalbevio.pet;

/**
 * Species row of pet.json; a pet's id is its index in GameData.pets.
 */
public class Pet {
    /**
     * The species name, which SelectPetListView draws in its cells.
     */
    String name;
    EncodeInt talent;
    EncodeInt special;
    // Five (min, max) pairs of 体质, 力量, 精神, 身法, 肉身.
    EncodeInt[] ability;
    // Affinity to 金木水火土; entries past the fifth are bonus points.
    EncodeInt[] E;
    // Target species and the level it evolves at.
    EncodeInt[] evolve;
    // Rows [type, unused, value] that apply once the pet is awakened.
    EncodeInt[][] attribute;
}
