/*
 * Represents one stored item: the fixed facts (name, type, level, price, suit, special, info) are
 * looked up in GameData.items by id, while the per-copy values (count, quality, attribute pairs,
 * magic slots, strengthening) are held in EncodeInt fields. Each constructor takes one of three
 * routes: rollItem randomizes quality and attributes, maxItem fills in top values, or the
 * attribute pairs are passed in directly. Only items whose type is below 5 get rolled stats; other
 * types keep just an id and a count. The display and scoring methods read these fields and assume
 * one of those routes has set them.
 */
package com.zalbevio.pet;

import java.util.ArrayList;
import java.util.Random;

public class SaveItem 
{
	String name;
	/**
	 * ft is stored scaled by 10000 and read through getStrong, so 10000 gives 1.0 and 22000 gives
	 * 2.2; strong is the level shown as "+n" in getText.
	 */
	EncodeInt id, number, quality, strong,time, ft, sm;
	/**
	 * Each attribute row is a [type, value] pair, and there are quality+2 rows. magicList has
	 * three slots, and each holds the five-value array built by onCreateMagic. att is one extra
	 * pair that rollItem may add.
	 */
	EncodeInt attribute[][], magicList[][] = new EncodeInt[3][], att[];
	/**
	 * -1 means no extra pair was rolled; rollItem sets it to a value from 0 to 9 when it fills
	 * att.
	 */
	int addLv = -1;
	boolean lock;
	/**
	 * Indexed by getLevel, so item levels must be 0 to 3, which also matches the four-entry base
	 * and l tables.
	 */
	static String levelTexts[] = {"[黄阶]", "[玄阶]", "[地阶]", "[天阶]"};
	SaveItem(int id) 
	{
		this.id = new EncodeInt(id);
		this.number = new EncodeInt(1);
		rollItem();
	}
	SaveItem(int id,int number)
	{
		this.id = new EncodeInt(id);
		this.number = new EncodeInt(number);
		rollItem();
	}
	SaveItem(int id,int quality,int number) 
	{
		// a quality of 10086 builds a fully maxed item
		if(quality != 10086)
		{
			this.id = new EncodeInt(id);
			this.number = new EncodeInt(number);
			this.quality = new EncodeInt(quality);
			rollItem();
		}
		else
		{
			this.id = new EncodeInt(id);
			this.number = new EncodeInt(number);
			// The quality argument is not used here; maxItem sets quality to 4.
			maxItem();
		}
	}
	SaveItem(int id,int quality,int number,boolean noSpec)
	{
		this.id = new EncodeInt(id);
		this.number = new EncodeInt(number);
		this.quality = new EncodeInt(quality);
		rollItem(noSpec);
		this.quality.set(quality);
	}
	SaveItem(int id,int[][] attribute)
	{
		this.id = new EncodeInt(id);
		this.number = new EncodeInt(1);
		// Inverts the quality+2 rule used by the roll methods: for example, 4 pairs give quality
		// 2.
		this.quality = new EncodeInt(attribute.length-2);
		strong = new EncodeInt(0);
		this.time = new EncodeInt(5);
		ft = new EncodeInt(10000);
		sm = new EncodeInt(0);
		this.attribute = new EncodeInt[attribute.length][];
		for(int n=0;n<attribute.length;n++)
			this.attribute[n] = new EncodeInt[] {new EncodeInt(attribute[n][0]),new EncodeInt(attribute[n][1])};
	}
	/**
	 * Collects the ids of the non-boss skills whose e matches and whose level equals this item's
	 * level, then picks one at random. If none match, nextInt(0) throws IllegalArgumentException.
	 */
	public int getMagicSkill(int e) 
	{
		ArrayList<Integer> al = new ArrayList<Integer>();
		for (Skill skill : GameData.skills)
			if (skill.e.getValue() == e && !skill.isBoss && skill.getLevel() == getLevel()) al.add(skill.id.getValue());
		return al.get(new Random().nextInt(al.size()));
	}
	public String getName()
	{
		if(name != null) return name;
		return GameData.items[id.getValue()].name;
	}
	/**
	 * Builds [kind, e, code, amount, bonus]. The bonus is drawn from the row of l for this level;
	 * for example, level 2 gives 50 + nextInt(51), which is 50 to 100. The amount is scaled by
	 * 0.7+0.1*level, which is 0.7 at level 0 and 1.0 at level 3. Types outside 0 to 4 return an
	 * array of nulls.
	 */
	public EncodeInt[] onCreateMagic(int e)
	{
		int l[][] = {{20,40},{30,60},{50,100},{75,150}};
		Random random = new Random();
		EncodeInt result[]=  new EncodeInt[5];
		if(getType() == 0)
		{
			result[0] = new EncodeInt(40);
			result[1] = new EncodeInt(e);
			// Code is 0 to 10. For example, code 0 at level 2 gives (200..600)*0.9, which is 180
			// to 540 after truncation.
			int m = random.nextInt(11);
			result[2] = new EncodeInt(m);
			result[4] = new EncodeInt(l[getLevel()][0]+random.nextInt(l[getLevel()][1]-l[getLevel()][0]+1));
			switch(m)
			{
			case 0:result[3] = new EncodeInt((int)((200+random.nextInt(401))*(0.7f+0.1f*getLevel())));break;
			case 1:result[3] = new EncodeInt((int)((1200+random.nextInt(1801))*(0.7f+0.1f*getLevel())));break;
			case 2:case 3:case 8: result[3] = new EncodeInt((int)((200+random.nextInt(301))*(0.7f+0.1f*getLevel())));break;
			case 4:result[3] = new EncodeInt((int)((800+random.nextInt(1201))*(0.7f+0.1f*getLevel())));break;
			case 5:result[3] = new EncodeInt((int)((1000+random.nextInt(1501))*(0.7f+0.1f*getLevel())));break;
			case 6:result[3] = new EncodeInt((int)((500+random.nextInt(501))*(0.7f+0.1f*getLevel())));break;
			case 7:result[3] = new EncodeInt((int)((300+random.nextInt(501))*(0.7f+0.1f*getLevel())));break;
			case 9:case 10:result[3] = new EncodeInt((int)((400+random.nextInt(601))*(0.7f+0.1f*getLevel())));break;
			}
			
		}
		else if(getType() > 0 && getType() < 4)
		{
			result[0] = new EncodeInt(40);
			result[1] = new EncodeInt(e);
			// The codes here are 20 to 26, so they never overlap the type 0 codes 0 to 10.
			int m = random.nextInt(7)+20;
			result[2] = new EncodeInt(m);
			result[4] = new EncodeInt(l[getLevel()][0]+random.nextInt(l[getLevel()][1]-l[getLevel()][0]+1));
			switch(m)
			{
			case 20:case 24: result[3] = new EncodeInt((int)((500+random.nextInt(701))*(0.7f+0.1f*getLevel())));break;
			case 21: result[3] = new EncodeInt((int)((500+random.nextInt(501))*(0.7f+0.1f*getLevel())));break;
			case 22: result[3] = new EncodeInt((int)((300+random.nextInt(501))*(0.7f+0.1f*getLevel())));break;
			case 23: result[3] = new EncodeInt((int)((200+random.nextInt(301))*(0.7f+0.1f*getLevel())));break;
			case 25:case 26: result[3] = new EncodeInt((int)((1200+random.nextInt(1801))*(0.7f+0.1f*getLevel())));break;
			}
			
		}
		else if(getType() == 4)
		{
			// Kind 41 stores a skill id in slot 2 instead of a code, and getMagicName and
			// getMagicInfo depend on this.
			result[0] = new EncodeInt(41);
			result[1] = new EncodeInt(e);
			result[2] = new EncodeInt(getMagicSkill(e));
			result[3] = new EncodeInt((int)((400+random.nextInt(401))*(0.7f+0.1f*getLevel())));
			result[4] = new EncodeInt(l[getLevel()][0]+random.nextInt(l[getLevel()][1]-l[getLevel()][0]+1));
		}
		return result;
	}
	public int getSuit()
	{
		return GameData.items[id.getValue()].suit.getValue();
	}
	public int getPoint()
	{
		Item i = GameData.items[id.getValue()];
		// The score starts from eqPoint for the level and is multiplied by 1.5 if a special
		// exists. Each pair then adds weight*value/100, and the total is multiplied by getStrong,
		// truncating at each step. For example, a base of 100 plus a pair of weight 5 and value
		// 200 gives 110, and with ft 22000 this becomes 242.
		if(i.type.getValue()<5)
		{
			int result = GameData.eqPoint[i.level.getValue()];
			if(i.special != null) result = (int)(result*1.5f);
			for(EncodeInt ei[]:attribute)
				result = (int)(result+GameData.attributePoint[ei[0].getValue()]*ei[1].getValue()*0.01f);
			return (int)(result*getStrong());
		}
		return 0;
	}
	public int getType()
	{
		return GameData.items[id.getValue()].type.getValue();
	}
	public float getStrong()
	{
		// Items that were never rolled have no ft, so they count at full strength.
		if (ft != null) return ft.getValue() * 0.0001f;
		else return 1.0f;
	}
	public int getLevel()
	{
		return GameData.items[id.getValue()].level.getValue();
	}
	public String getText()
	{
		String name = getName();
		// For example, a maxed item gets its level tag followed by "+10".
		if(getType() < 5) name +=levelTexts[getLevel()];
		if(strong != null && strong.getValue()>0) name +="+"+strong.getValue();
		return name;
	}
	public int getPrice()
	{
		return GameData.items[id.getValue()].price.getValue();
	}
	public EncodeInt[] getSyn()
	{
		return GameData.items[id.getValue()].syn;
	}
	public int getQuality()
	{
		// Falls back to the catalog quality when this copy has none stored.
		if(quality == null) return GameData.items[id.getValue()].quality.getValue();
		return quality.getValue();
	}
	public EncodeInt[][] getMainAttribute()
	{
		return GameData.items[id.getValue()].attribute;
	}
	public int getTextColor()
	{
		// The colour table is read one past the quality, so quality 4 uses entry 5.
		return GameData.abilityColor[getQuality()+1];
	}
	public String getInfo()
	{
		return GameData.items[id.getValue()].info;
	}
	public String getMagicName(int i)
	{
		// magicList[i] must already be filled; an empty slot throws NullPointerException here and
		// in getMagicInfo. Kinds other than 40 and 41 return null.
		if(magicList[i][0].getValue() == 40)
		{
			return Function.getMagicEquipmentName(magicList[i][2].getValue());
		}
		else if(magicList[i][0].getValue() == 41)
		{
			return GameData.skills[magicList[i][2].getValue()].name+"增幅";
		}
		return null;
	}
	public String getMagicInfo(int i)
	{
		if(magicList[i][0].getValue() == 40)
		{
			// For kind 40, type 0 items describe slot 4 as attack and all other types describe it
			// as resistance.
			if(getType() == 0) return Function.eTexts[magicList[i][1].getValue()]+"攻击+"+magicList[i][4].getValue()+","+Function.getMagicEquipmentInfo(magicList[i][2].getValue(),magicList[i][1].getValue(),magicList[i][3].getValue());
			else return Function.eTexts[magicList[i][1].getValue()]+"抗性+"+magicList[i][4].getValue()+","+Function.getMagicEquipmentInfo(magicList[i][2].getValue(),magicList[i][1].getValue(),magicList[i][3].getValue());
		}
		else if(magicList[i][0].getValue() == 41)
		{
			// Slot 3 is shown divided by 100 as a percentage, so 450 reads "4.5%".
			return Function.eTexts[magicList[i][1].getValue()]+"攻击+"+magicList[i][4].getValue()+","+GameData.skills[magicList[i][2].getValue()].name+"威力提升"+(magicList[i][3].getValue()/100.0f+"%");
		}
		return null;
	}
	/**
	 * Returns the first free slot of the three, or -1 when all are filled.
	 */
	public int getMagicIndex()
	{
		for(int i=0;i<magicList.length;i++)
		{
			if(magicList[i] == null) return i;
		}
		return -1;
	}
	public String getSpecialInfo()
	{
		// Reads the stored quality field directly rather than getQuality. For example, special 1
		// at quality 3 reads 3*30+150 = 240.
		if(GameData.items[id.getValue()].special != null)
		{
			switch(GameData.items[id.getValue()].special.getValue())
			{
			case 0:
				return "战斗中获得雷涌状态，普攻变为落雷，每次使用技能后，有"+(quality.getValue()+11)+"%概率对目标造成落雷伤害";
				
			case 1:
				return "全系攻击提升"+(quality.getValue()*30+150);
			
			case 2:
				return "全系抗性提升"+(quality.getValue()*30+150);
				
			case 3:
				return "战斗中获得逐影状态，每当闪避掉一次伤害后，回复自身已损"+(quality.getValue()*0.5f+4)+"%血量，同时自身速度提升"+(quality.getValue()*5+40)+"点，最多叠加10层";
				
			case 4:
				return "命中提升"+(quality.getValue()*30+160)+"点";
				
			case 5:
				return "生命上限降低15%，战斗中获得灼日状态，伤害输出提升"+(quality.getValue()*2+16)+"%";
				
			case 6:
				return "命中降低160点，全穿透提升"+(quality.getValue()*30+160)+"点";
				
			case 7:
				return "战斗中获得甘霖状态，每回合回复"+(quality.getValue()*150+800)+"+最大生命"+(quality.getValue()*0.4f+2)+"%血量";
				
			case 8:
				return "会心免伤提升"+(quality.getValue()*3+24)+"%";
				
			case 9:
				return "力量/精神提升"+(quality.getValue()*4+32)+"点";
				
			case 10:
				return "力量资质高于精神资质时，物攻提升"+(quality.getValue()*30+240)+"点，精神资质高于力量资质时，法攻提升"+(quality.getValue()*30+240)+"点";
				
			case 11:
				return "战斗中获得惊雷状态，行动速度提升"+(quality.getValue()+11)+"%";
			}
		}
		return null;
	}
	/**
	 * Like rollItem, but an existing quality is kept without any upgrade chance, and there is no
	 * level-3 special route; a new quality is drawn only when none is set.
	 */
	public void rollItem(boolean noSpec)
	{
		Item i = GameData.items[id.getValue()];
		if(i.type.getValue()<5)
		{
			strong = new EncodeInt(0);
			time = new EncodeInt(5);
			ft = new EncodeInt(10000);
			sm = new EncodeInt(0);
			int base[] = {100,160,256,410};
			if(quality == null)
			{
				// The checks are chained, so each later draw runs only if the ones before it
				// failed, and quality ends at 0 when all fail.
				if(Function.probability(800)) quality = new EncodeInt(3);
				else if(Function.probability(2500)) quality = new EncodeInt(2);
				else if(Function.probability(4500)) quality = new EncodeInt(1);
				else quality = new EncodeInt(0);
			}
			Random random = new Random();
			// The number of rows is quality+2, so quality 0 gives 2 pairs and quality 3 gives 5.
			attribute = new EncodeInt[quality.getValue()+2][];
			for(int n=0;n<attribute.length;n++)
			{
				int x = random.nextInt(GameData.attributeTypes.length);
				// Values range from 60% of the level's base up to the base; for example, level 1
				// gives 96 to 160.
				int min = (int)(base[i.level.getValue()]*0.6f),max = base[i.level.getValue()];
				attribute[n] = new EncodeInt[]{new EncodeInt(GameData.attributeTypes[x]),new EncodeInt(min+random.nextInt(max-min+1))};
			}
		}
	}
	/**
	 * Gives strong 10, a multiplier of 2.2 and quality 4, which means six pairs. Each pair gets
	 * value 410, the highest base, and no random range is used. Item type and level are not
	 * checked.
	 */
	public void maxItem()
	{
		strong = new EncodeInt(10);
		time = new EncodeInt(5);
		ft = new EncodeInt(22000);
		sm = new EncodeInt(0);
		quality = new EncodeInt(4);
		
		Random random = new Random();
		attribute = new EncodeInt[quality.getValue()+2][];
		for(int n=0;n<attribute.length;n++)
		{
			int x = random.nextInt(GameData.attributeTypes.length);
			// reroll attribute types above 26, except 32 and 38
			while(GameData.attributeTypes[x] > 26 && (GameData.attributeTypes[x] != 32 && GameData.attributeTypes[x] != 38)) x = random.nextInt(GameData.attributeTypes.length);
			attribute[n] = new EncodeInt[]{new EncodeInt(GameData.attributeTypes[x]),new EncodeInt(410)};
		}
	}
	public void rollItem()
	{
		Item i = GameData.items[id.getValue()];
		if(i.type.getValue()<5)
		{
			strong = new EncodeInt(0);
			time = new EncodeInt(5);
			ft = new EncodeInt(10000);
			sm = new EncodeInt(0);
			int base[] = {100,160,256,410};
			if(quality == null)
			{
				if(Function.probability(800)) quality = new EncodeInt(3);
				else if(Function.probability(2500)) quality = new EncodeInt(2);
				else if(Function.probability(4500)) quality = new EncodeInt(1);
				else quality = new EncodeInt(0);
			}
			else
			{
				// A quality that is already set acts as a floor: 1 may rise to 2 or 3, 2 may rise
				// to 3, and 3 and any other value stay as they are.
				if(quality.getValue() == 1)
				{
					if(Function.probability(1000)) quality = new EncodeInt(3);
					else if(Function.probability(3500)) quality = new EncodeInt(2);
					else quality = new EncodeInt(1);
				}
				else if(quality.getValue() == 2)
				{
					if(Function.probability(4000)) quality = new EncodeInt(3);
					else quality = new EncodeInt(2);
				}
				else if(quality.getValue() == 3)
				{
					quality = new EncodeInt(3);
				}
			}
			Random random = new Random();
			// Items of level 3 and quality 3 take the attribute set prepared in playerSave, using
			// the suit set if the catalog item has a suit. clone copies only the outer array, and
			// rollAttribute then rerolls the stored set so the next item gets a new one.
			if(getLevel() == 3 && quality.getValue() == 3 )
			{
				if(GameData.items[id.getValue()].suit != null)
				{
					attribute = GameData.playerSave.suitAttribute.clone();
					GameData.playerSave.rollAttribute(GameData.playerSave.suitAttribute);
				}
				else
				{
					attribute = GameData.playerSave.specialAttribute.clone();
					GameData.playerSave.rollAttribute(GameData.playerSave.specialAttribute);
				}
				// A further draw may add one extra pair in att, using the usual range, which is
				// 246 to 410 at level 3, together with an addLv from 0 to 9.
				if(Function.probability(1000))
				{
					addLv = random.nextInt(10);
					int x = random.nextInt(GameData.attributeTypes.length);
					int min = (int)(base[i.level.getValue()]*0.6f),max = base[i.level.getValue()];
					att = new EncodeInt[]{new EncodeInt(GameData.attributeTypes[x]),new EncodeInt(min+random.nextInt(max-min+1))};
				}
			}
			else
			{
				// All other quality and level combinations roll quality+2 independent pairs.
				attribute = new EncodeInt[quality.getValue()+2][];
				for(int n=0;n<attribute.length;n++)
				{
					int x = random.nextInt(GameData.attributeTypes.length);
					int min = (int)(base[i.level.getValue()]*0.6f),max = base[i.level.getValue()];
					attribute[n] = new EncodeInt[]{new EncodeInt(GameData.attributeTypes[x]),new EncodeInt(min+random.nextInt(max-min+1))};
				}
			}
		}
	}
}
