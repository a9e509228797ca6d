/*
 * Wraps one pet skill as an id into GameData.skills plus a quality level, both held in EncodeInt,
 * and derives display and combat values from that table row. Damage, healing and spirit cost scale
 * with quality. Damage and healing are also multiplied by a bonus taken from the owning pet's
 * equipment through getAddPower, so the pet reference must be set before those calls or the bonus
 * stays at 1. The special-skill methods map the row's special code to a fixed name and
 * description.
 */
package com.zalbevio.pet;

public class PetSkill {
	/**
	 * Index into GameData.skills; every getter reads its table row through this value.
	 */
	EncodeInt id;// 技能ID
	EncodeInt quality;// 技能品质

	/**
	 * Transient, so it is not kept with the skill and must be set again after loading;
	 * PetSkillListUI sets it before showing a skill.
	 */
	transient SavePet pet;// 所属宠物

	PetSkill(int id, int quality, SavePet pet) {// 构造方法
		this.id = new EncodeInt(id);
		this.quality = new EncodeInt(quality);
		this.pet = pet;
	}

	public String getSpecialName() {// 假如技能为特殊技能将返回技能名字
		// Rows without a special code, or with a code outside 0 to 8, give null from both special
		// methods.
		EncodeInt special = GameData.skills[id.getValue()].special;
		if (special != null) {
			switch (special.getValue()) {
			case 0:
				return "终结一击";
			case 1:
				return "神风无敌";
			case 2:
				return "无所遁形";
			case 3:
				return "结界守护";
			case 4:
				return "神圣裁决";
			case 5:
				return "千幻空明";
			case 6:
				return "爆魂";
			case 7:
				return "破灭";
			case 8:
				return "引燃";
			}
		}
		return null;
	}

	public String getSpecialInfo() {// 假如技能为特殊技能将返回技能说明
		EncodeInt special = GameData.skills[id.getValue()].special;
		if (special != null) {
			switch (special.getValue()) {
			case 0:
				return "附带敌方已损15%血量的物理伤害";
			case 1:
				return "自身每有一层疾风印记，追加一段伤害，技能命中多目标时，伤害将随着命中数量进行衰减";
			case 2:
				return "无视元素抗性，且无法被闪避，伤害必定暴击";
			case 3:
				return "当岩甲累计上限达到50%后，将等比转换为结界护盾，结界护盾存在时，可为所有己方成员抵挡伤害，结界护盾受到群体伤害减免30%，且结界护盾被击破后，将会产生爆炸，对攻击方造成护盾上限的真实伤害";
			case 4:
				return "每触发一次天罚神雷效果，自身伤害提升12%，持续3回合";
			case 5:
				return "60%概率立即重置本次技能CD，若本次伤害成功击杀敌方，将立即行动，并重置本次技能CD";
			case 6:
				return "引爆所有蚀骨印记，每引爆一层蚀骨印记，附带敌方最大生命1.2%*印记层数的法攻伤害，同时自身暴击率提升2%*印记层数";
			case 7:
				return "释放技能时，如自身存在护盾，将直接引爆自身魔灵护盾，造成护盾数值*1.5的真实伤害，若本次伤害成功击杀敌方，则立即回复最大生命20%魔灵护盾，且技能CD降低1回合";
			case 8:
				return "释放技能后，如存在灼烧效果，目标将会被引燃，每层灼烧效果将会扣除目标3%*灼烧层数已损血量";
			}
		}
		return null;
	}

	public String getName() {// 获得技能名称
		return GameData.skills[id.getValue()].name;
	}

	/**
	 * Starts at 1. For each equipped item of type 4 whose chosen magic entry (row item.sm) names
	 * this skill id in slot 2, it adds slot 4 times 0.0001, so an entry value of 500 gives 1.05.
	 * With no pet the result is 1.
	 */
	private float getAddPower() {// 宠物装备后，技能会额外增强
		float ret = 1;
		if (pet != null)
			for (SaveItem item : pet.equipments)
				if (item != null && item.getType() == 4 && item.magicList[item.sm.getValue()] != null)
					if (item.magicList[item.sm.getValue()][2].getValue() == id.getValue())
						ret += 0.0001f * item.magicList[item.sm.getValue()][4].getValue();
		return ret;
	}

	public int[] getPhysicDamage() {// 获得物理技能伤害与表现伤害
		float addPower = getAddPower();
		if (GameData.skills[id.getValue()].physic != null) {
			// Each base value is scaled by 1 + 0.1 per quality level and by the equipment bonus,
			// then truncated: base 100, quality 3 and bonus 1.05 give 136. Index 0 and index 1 are
			// scaled alike.
			return new int[] {
					(int) (GameData.skills[id.getValue()].physic[0].getValue() * (1.0f + quality.getValue() * 0.1f)
							* addPower),
					(int) (GameData.skills[id.getValue()].physic[1].getValue() * (1.0f + quality.getValue() * 0.1f)
							* addPower) };
		}
		return null;
	}

	public int[] getMagicDamage() {// 获得魔法技能伤害与表现伤害
		float addPower = getAddPower();
		if (GameData.skills[id.getValue()].magic != null) {
			return new int[] {
					(int) (GameData.skills[id.getValue()].magic[0].getValue() * (1.0f + quality.getValue() * 0.1f)
							* addPower),
					(int) (GameData.skills[id.getValue()].magic[1].getValue() * (1.0f + quality.getValue() * 0.1f)
							* addPower) };
		}
		return null;
	}

	public int getAddHp() {// 获得技能回复生命
		float addPower = getAddPower();
		return (int) (GameData.skills[id.getValue()].addHp.getValue() * (1.0f + quality.getValue() * 0.1f) * addPower);
	}

	public int getMaxCD() {// 获得技能最大冷却回合
		return GameData.skills[id.getValue()].cd.getValue();
	}

	public int getE() {// 获得技能表现力
		return GameData.skills[id.getValue()].e.getValue();
	}

	public int getType() {// 获得技能类型
		return GameData.skills[id.getValue()].type.getValue();
	}

	public int getCover() {// 获得技能扩散系数
		return GameData.skills[id.getValue()].cover.getValue();
	}

	public int getPoint() {// 获得技能所用灵力
		// Cost grows by a third per quality level and is not affected by equipment: base 30 at
		// quality 3 gives 60.
		return (int) (GameData.skills[id.getValue()].point.getValue() * (1.0f + quality.getValue() * 1.0f / 3f));
	}
}
