/*
 * Holds one team slot: a pet id, its skills and its team.
 */
package com.zalbevio.pet;

public  class      team {
    //这里是队伍内的宠物id
    EncodeInt id;
    //这里是宠物的技能
    EncodeInt[] skill;
    //这里是宠物应该上的队伍
    EncodeInt type;
}
