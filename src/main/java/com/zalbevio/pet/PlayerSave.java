/*
 * Holds one player's saved game state: currency, energy, map position, pets, teams, inventory and
 * suit progress, with most numbers wrapped in EncodeInt. Pets sit in a fixed 300-slot array, and
 * six teams of five seats refer to them by pet uid, with -1 marking an empty seat; fightId picks
 * the active team. Team strength comes from getAddE, which sets a multiplier that scales each
 * pet's getE, and getTeamPoint adds pet points plus a bonus from those totals. Many methods read
 * GameData's static suit, pet, item, map and attribute tables, so those must be loaded first.
 */
package com.zalbevio.pet;

import java.util.ArrayList;
import java.util.Random;

public class PlayerSave{
    String user;
    EncodeInt money=new EncodeInt(100);
    EncodeInt yuanbao=new EncodeInt(0);
    EncodeInt level=new EncodeInt(0);
    EncodeInt energy=new EncodeInt(1000);
    long energyTime;
    int onLineTime;
    boolean csSDK;
    boolean bugSDK;
    boolean newSdk;
    boolean yuanSDK;
    boolean dSDK;
    boolean eSDK;
    boolean addSpeed;
    int petUid;
    boolean[] onLineSdk=new boolean[4];
    int day;
    boolean isAuto;
    EncodeInt[] mapID={new EncodeInt(0),new EncodeInt(0)};
    SavePet pets[]=new SavePet[300];
    /**
     * Six teams, each with five seats holding a pet uid or -1; fightId selects which row is
     * active.
     */
    int fightPets[][]={{-1,-1,-1,-1,-1},{-1,-1,-1,-1,-1},{-1,-1,-1,-1,-1},
            {-1,-1,-1,-1,-1},{-1,-1,-1,-1,-1},{-1,-1,-1,-1,-1}};
    EncodeInt fightId=new EncodeInt(0);
    ArrayList<SaveItem> items=new ArrayList<>();
    ArrayList<SaveItem> shopItems=new ArrayList<>();



    /**
     * Encrypts the user name with GameData.desUtils; any exception from the cipher propagates.
     */
    public String encodeUser() throws Exception{
        return GameData.desUtils.encrypt(user);
    }

    /**
     * Five counters, set to zero by the constructor.
     */
    EncodeInt []makeEquipmentLess=new EncodeInt[5];
    /**
     * Filled by the constructor through rollAttribute with five [type, value] pairs.
     */
    EncodeInt suitAttribute[][]=new EncodeInt[5][];
    EncodeInt specialAttribute[][]=new EncodeInt[5][];
    EncodeInt petMax=new EncodeInt(0);
    int shopLevel;
    int shopExp;
    EncodeInt Luck=new EncodeInt(0);
    EncodeInt maxLevel=new EncodeInt(0);
    EncodeInt currentLevel=new EncodeInt(0);
    ArrayList<SuitLevel> suitLevels=new ArrayList<>();

    int saleTime;
    EncodeInt buyNum;
    EncodeInt saleNum;
    int luckTime=0;
    EncodeInt luckCe=new EncodeInt(0);

    /**
     * Progress of one suit: level runs from 0 to 2, and exp counts toward the next level.
     */
    static class SuitLevel{
        EncodeInt id;
        EncodeInt lv;
        EncodeInt exp;
        SuitLevel(int ID){
            id=new EncodeInt(ID);
            lv=new EncodeInt(0);
            exp=new EncodeInt(0);
        }
    }
    /**
     * Returns the stored entry for the suit, or appends and returns a fresh one; a suit whose
     * first data entry has no level gets null and nothing is added.
     */
    public SuitLevel getSuitLevel(int ID){
        if(GameData.suits[ID].data[0].level==null)return null;
        for(SuitLevel sl:suitLevels){
            if(sl.id.getValue()==ID)return sl;
        }
        suitLevels.add(new SuitLevel(ID));
        return suitLevels.get(suitLevels.size()-1);
    }
    /**
     * Level 0 needs 500 exp and keeps the surplus, level 1 needs 1000 and resets exp to 0, and
     * level 2 ignores further exp. One call gains at most one level: level 0 with 300 exp plus 400
     * gives level 1 with 200, and plus 2000 gives level 1 with 1800 exp.
     */
    public void addSuitExp(int ID,int exp){
        if(GameData.suits[ID].data[0].level==null)return;
        boolean found=false;
        for(SuitLevel sl:suitLevels){
            if(sl.id.getValue()==ID){
                found=true;
                if(sl.lv.getValue()<2){
                    sl.exp.add(exp);
                    if(sl.lv.getValue()==0){
                        if(sl.exp.getValue()>=500){
                            sl.lv.add(1);
                            sl.exp.add(-500);
                        }
                    }else if(sl.lv.getValue()==1) {
                        if (sl.exp.getValue() >= 1000) {
                            sl.lv.add(1);
                            sl.exp.set(0);
                        }
                    }
                }
                break;
            }
        }
        // A new entry takes the exp without any level check, so a first call with 600 leaves it at
        // level 0 until the next call.
        if(!found){
            SuitLevel sl=new SuitLevel(ID);
            sl.exp.add(exp);
            suitLevels.add(sl);
        }
    }

    PlayerSave(){
        for(int i = 0; i<makeEquipmentLess.length; i++)makeEquipmentLess[i] =new EncodeInt(0);
        rollAttribute(suitAttribute);
        rollAttribute(specialAttribute);
    }
    public boolean hasFightPet(int UID){
        for (int[] teamUids : fightPets) {
            for (int uid : teamUids) {
                if (UID == uid) return true;
            }
        }
        return false;
    }

    /**
     * Each row becomes a random type from GameData.attributeTypes and a value from 246 to 410
     * inclusive.
     */
    public void rollAttribute(EncodeInt[][]A) {
        Random random = new Random();
        for (int i = 0; i < A.length; i++) {
            int r = random.nextInt(GameData.attributeTypes.length);
            A[i] = new EncodeInt[2];
            A[i][0] = new EncodeInt(GameData.attributeTypes[r]);
            A[i][1] = new EncodeInt(246 + random.nextInt(165));
        }
    }


    /**
     * Returns the live row, so writing into it changes the active team.
     */
    public int[] getFightPets(){
        return fightPets[fightId.getValue()];
    }

    /**
     * Linear scan that skips empty slots and returns the first pet with that uid, or null; a seat
     * value of -1 finds nothing unless a pet has uid -1.
     */
    public SavePet getPet(int UID){
        for(SavePet pet:pets){
            if(pet==null)continue;
            if (pet.uid == UID) {
                return pet;
            }
        }
        return null;
    }

    public SavePet getFightPetWithIndex(int i){
        return getPet(fightPets[fightId.getValue()][i]);
    }

    /**
     * False when any pet in team id has the same special id as the given pet (including the pet
     * itself if it is already seated); true for a null pet.
     */
    public boolean isEqPet(SavePet pet,int id){
        for(int uid:fightPets[id]){
            if(pet==null)continue;
            SavePet p=getPet(uid);
            if(p==null)continue;
            if(pet.getSpecialId()==p.getSpecialId())
                return false;
        }
        return true;
    }

    /**
     * Matches by reference, then shifts later slots left so the array stays packed and clears the
     * last slot.
     */
    public boolean RemovePet(SavePet pet){
        for(int i=0;i<pets.length;i++){
            if(pets[i]==pet){
                for(int j=i;j<pets.length-1;j++){
                    pets[j]=pets[j+1];
                }
                pets[pets.length-1]=null;
                return true;
            }
        }
        return false;
    }

    /**
     * Same special-id check against the active team, using the species value from
     * GameData.pets[petID].
     */
    public boolean isEqPet(int petID) {
        for(int uid:getFightPets()){
            SavePet p=getPet(uid);
            if(p==null)continue;
            if(GameData.pets[petID].special.getValue()==p.getSpecialId())
                return false;
        }
        return true;
    }

    public int getItemNumber(int ID){
        for(SaveItem item:items){
            if(item.id.getValue()==ID)
                return item.number.getValue();
        }
        return 0;
    }

    /**
     * Stores the pet in the first empty slot; false when all 300 slots are taken.
     */
    public boolean addPet(SavePet pet){
        for(int i=0;i<pets.length;i++){
            if(pets[i] == null){
                pets[i] = pet;
                return true;
            }
        }
        return false;
    }

    public boolean addPet(int ID,int lv){
        SavePet pet=new SavePet(ID,lv);


        // Seats the new pet in the active team's first seat that is -1 or points to a missing pet,
        // but only if no teammate shares its special id.
        if(isEqPet(ID)){
            for(int i=0;i<getFightPets().length;i++){
                if(getFightPets()[i]==-1||getPet(getFightPets()[i])==null){
                    getFightPets()[i]=pet.uid;
                    break;
                }
            }
        }


        for(int i=0;i<pets.length;i++){
            if(pets[i] == null){
                pets[i] = pet;
                return true;
            }
        }

        return false;
    }
    /**
     * Rerolls abilities until getPerfect reaches the threshold, so perfect must be reachable or
     * the loop never ends; seating and storing then follow the two-argument version.
     */
    public boolean addPet(int ID,int lv,int perfect){
        SavePet pet=new SavePet(ID,lv);
        while(pet.getPerfect()<perfect){
            pet.rollAbility();
        }
        if(isEqPet(ID)) {
            for(int i=0;i<getFightPets().length;i++){
                if(getFightPets()[i]==-1||getPet(getFightPets()[i])==null){
                    getFightPets()[i]=pet.uid;
                    break;
                }
            }
        }
        for(int i=0;i<pets.length;i++){
            if(pets[i] == null){
                pets[i] = pet;
                return true;
            }
        }
        return false;
    }
    /**
     * Sums the positive entries of each seated pet's getE, scaled by the team's multiplier, into
     * five totals; id -1 gives all zeros.
     */
    public int[] getTeamE(int id){
        int[] es = new int[5];
        if(id==-1)return es;
        float addE = getAddE(id);

        for(int uid:fightPets[id]){
            SavePet pet = getPet(uid);
            if(pet == null)continue;
            int []petE = pet.getE(addE);
            for(int i=0;i<petE.length;i++){
                int value = petE[i];
                if(value>0){
                    es[i]+=value;
                }
            }
        }
        return es;
    }
    /**
     * Same totals for the active team, whose seats are read through GameData.playerSave.
     */
    public int[] getTeamE(){
        int[] es = new int[5];
        float addE = getAddE(fightId.getValue());
        for(int uid:GameData.playerSave.getFightPets()){
            SavePet pet = getPet(uid);
            if(pet == null)continue;
            int []petE = pet.getE(addE);
            for(int i=0;i<petE.length;i++){
                int value = petE[i];
                if(value>0){
                    es[i]+=value;
                }
            }
        }
        return es;
    }
    /**
     * Each full 80 of a team total adds 3000 through integer division: a total of 170 adds 6000.
     */
    public int getTeamPoint(int id){
        int point = 0;
        for(int uid:GameData.playerSave.fightPets[id]){
            SavePet pet = getPet(uid);
            if(pet == null)continue;
            point+=pet.getPoint();
        }
        for(int es:getTeamE(id)){
            point+=es/80*3000;
        }
        return point;
    }
    /**
     * Starts at 1 and, for each seated pet whose species special is 0, adds 0.04 plus 0.01 times
     * the pet's own special: pets with 1 and 3 give 1.12.
     */
    public float getAddE(int id){
        float addE = 1;
        if(id==-1)return addE;
        for(int uid:fightPets[id]){
            SavePet pet = getPet(uid);
            if(pet == null)continue;
            if(GameData.pets[pet.id.getValue()].special.getValue()==0){
                addE+=0.04f+pet.special.getValue()*0.01f;
            }
        }
        return addE;
    }

    public boolean catchPetProbability(int catchLv){
        return Function.probability(catchLv);
    }

    /**
     * Takes from the first stack of that id holding enough; an exact count removes the stack.
     * Stacks are never combined, and on false nothing changes.
     */
    public boolean costItem(int ID,int number){
        for(int i=0;i<items.size();i++){
            if(items.get(i).id.getValue()==ID && items.get(i).number.getValue()>=number){
                if(items.get(i).number.getValue()==number)items.remove(i);
                else {
                    items.get(i).number.add(-number);
                }
                return true;
            }
        }
        return false;
    }

    public boolean costShopItem(int ID,int number){
        for(int i=0;i<shopItems.size();i++){
            if(shopItems.get(i).id.getValue()==ID && shopItems.get(i).number.getValue()>=number){
                if(shopItems.get(i).number.getValue()==number)shopItems.remove(i);
                else {
                    shopItems.get(i).number.add(-number);
                }
                return true;
            }
        }
        return false;
    }

    public boolean costItem(SaveItem item){
        return items.remove(item);
    }

    /**
     * fx 0 and 1 look for the map at second coordinate -1 or +1, fx 2 and 3 at first coordinate -1
     * or +1, within the same region mapID[0]; mapID[1] is the current screen. Any other fx returns
     * -1.
     */
    public int move(int fx){//主界面移动
        EncodeInt[]position=GameData.maps[mapID[1].getValue()].location;
        switch (fx){//回传新的主界面ID，若无移动则返回-1
            case 0:
                for(Map map:GameData.maps)
                    if(map.location[0].getValue()==position[0].getValue() &&map.location[1].getValue()==position[1].getValue()-1 && map.mapId.getValue() == mapID[0].getValue())
                        return map.id.getValue();

                break;
            case 1:
                for(Map map:GameData.maps)
                    if(map.location[0].getValue()==position[0].getValue() &&map.location[1].getValue()==position[1].getValue()+1 && map.mapId.getValue() == mapID[0].getValue())
                        return map.id.getValue();

                break;
            case 2:
                for(Map map:GameData.maps)
                    if(map.location[1].getValue()==position[1].getValue() &&map.location[0].getValue()==position[0].getValue()-1 && map.mapId.getValue() == mapID[0].getValue())
                        return map.id.getValue();

                break;
            case 3:
                for(Map map:GameData.maps)
                    if(map.location[1].getValue()==position[1].getValue() &&map.location[0].getValue()==position[0].getValue()+1 && map.mapId.getValue() == mapID[0].getValue())
                        return map.id.getValue();

                break;
        }
        return -1;
    }

    /**
     * Item types above 4 stack by id; types 0 to 4 get one new SaveItem(ID) entry and the number
     * is not used.
     */
    public void addItem(int ID,int number){
        if(GameData.items[ID].type.getValue()>4) {
            boolean found = false;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).id.getValue() == ID) {
                    items.get(i).number.add(number);
                    found = true;
                    break;
                }
            }
            if (!found) {
                items.add(new SaveItem(ID, number));
            }
        }else{
            items.add(new SaveItem(ID));
        }
    }
    /**
     * Stackable items merge their count into an existing stack and the passed object is not kept;
     * others are appended as given.
     */
    public void addItem(SaveItem item){
        if(item.getType()>4) {
            boolean found = false;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).id.getValue() == item.id.getValue()) {
                    items.get(i).number.add(item.number.getValue());
                    found = true;
                    break;
                }
            }
            if (!found) {
                items.add(item);
            }
        }else{
            items.add(item);
        }
    }
    /**
     * Appends without stacking.
     */
    public void addEquipment(SaveItem item){

        items.add(item);

    }
}
