package com.zalbevio.pet;

/**
 * Plain data with no behaviour; every number is held as an EncodeInt.
 */
public class Boss {
    EncodeInt id;                       //boss id
    String name;                        //boss名称
    EncodeInt hard;                     //难度
    EncodeInt cost;                     //消耗
    EncodeInt[] battleId;               //怪物id
}
