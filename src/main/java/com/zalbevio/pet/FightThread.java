/*
 * Runs a battle's timing loop on its own thread. Each tick it plays the skill waiting in
 * skillShow, turns delayed AttackResult entries into HP changes, floating texts, statistics and
 * log entries, and hands the turn back once nothing is pending. Playing a skill first flags
 * sprites for display, then picks targets by the skill's cover and type and calls attack for each.
 * attack folds talents, buffs, team bonuses, elements and critical and miss rolls into new
 * entries, using the probability and defence curves defined below. AttackResult.damage is negative
 * for loss and positive for healing. roundGo and battleFiled.isRun mark when the next action may
 * begin.
 */
package com.zalbevio.pet;

import java.util.ArrayList;
import java.util.Random;

public class FightThread extends Thread{
    /**
     * Shared battle state read and changed by both run and attack: the sprite list, the per-team
     * bonus arrays buffs and enemyBuffs, the talent counters, maxSpeed, the battle log and the UI.
     */
    BattleFiled battleFiled;
    /**
     * Source of the 0.95 to 1.05 per-hit spread in getDamageRandom and of the talent 29 multiplier
     * in attack.
     */
    Random random=new Random();
    /**
     * Skill waiting to be played. run handles it in a single pass and then sets the field to null,
     * so only one skill is resolved per tick.
     */
    BattleUI.SkillShow skillShow;
    /**
     * Loop condition of run. Once it is false the thread finishes the tick it is in and then
     * leaves the loop.
     */
    boolean isRun=true;
    /**
     * Raised after a skill has been resolved. It is cleared, and battleFiled.isRun turned back on,
     * only once attackResults has drained.
     */
    boolean roundGo;
    /**
     * Queue of pending hits and heals. attack appends to it, and run appends talent 17 follow-up
     * hits to it while iterating it, so entries added mid-pass are still reached in that pass.
     */
    ArrayList<AttackResult> attackResults=new ArrayList<>();
    /**
     * One delayed HP change. run subtracts 50 from time on every tick and applies the entry once
     * time reaches zero or less; isCritical and miss then only pick the floating text.
     */
    static class AttackResult{
        BattleSprite.Skill skill;
        BattleSprite source,target;
        int damage;
        boolean isCritical;
        boolean miss;
        /**
         * Entries with time 200 land on the fourth result pass that sees them, counting the first;
         * entries with time 0 land on the first. Ticks are 25 or 50 ms, so the real delay depends
         * on addSpeed.
         */
        int time;
    }
    @Override
    public void run(){
        // Any exception, including the InterruptedException that sleep may throw, is wrapped and
        // rethrown at the end, which ends the thread.
        try {
            while (isRun){
                sleep(GameData.playerSave.addSpeed?25:50);
                //技能播放
                if(skillShow!=null){
                    // The first phase only raises display flags. Type 0 marks enemies with
                    // isAttack, every other type marks allies with isGreed, and no HP changes
                    // until after the pause below.
                    if(skillShow.skill.type==0){
                        if(skillShow.skill.cover==0){
                            // Cover 0 marks the single chosen target, even if the numbers below
                            // send the hit to a shield holder.
                            skillShow.target.isAttack=true;
                        }else if(skillShow.skill.cover==1){
                            // Cover 1 marks every living enemy. The null check is there because
                            // slots in sprites can be empty.
                            for(BattleSprite sprite:battleFiled.sprites){
                                if(sprite!=null&&sprite.team.getValue()!=skillShow.sprite.team.getValue()&&sprite.getHp()>0){
                                    sprite.isAttack=true;
                                }
                            }
                        }else{
                            // s counts enemy positions in list order, dead ones included, and t
                            // records which rule the first living enemy selects: 0 undecided, 1
                            // first two positions only, 2 every living enemy.
                            int t=0;
                            int s=0;
                            for(BattleSprite sprite:battleFiled.sprites){
                                if(sprite!=null&&sprite.team.getValue()!=skillShow.sprite.team.getValue()){
                                    if(t==0&&sprite.getHp()>0){
                                        // Example: enemies A(dead), B, C, D give t=1, so only B is
                                        // marked. If A and B are both dead and C is alive, t=2 and
                                        // C and D are both marked.
                                        t=s<2?1:2;
                                    }
                                    if(sprite.getHp()>0&&((t==1&&s<2)||t==2)){
                                        sprite.isAttack=true;
                                    }
                                    // s grows for dead enemies too, so the limit of two positions
                                    // refers to list order and not to living enemies.
                                    s++;
                                }
                            }
                        }
                    }else{
                        if(skillShow.skill.cover==0){
                            // Non-attack skills with cover 0 flag the single chosen target. Any
                            // other cover flags every living ally, the caster included.
                            skillShow.target.isGreed=true;
                        }else{
                            for(BattleSprite sprite:battleFiled.sprites){
                                if(sprite!=null&&sprite.team.getValue()==skillShow.sprite.team.getValue()&&sprite.getHp()>0){
                                    sprite.isGreed=true;
                                }
                            }
                        }
                    }
                    // Keeps the flags raised for 125 or 250 ms so the UI can draw them before the
                    // next loop clears them.
                    sleep(GameData.playerSave.addSpeed?125:250);
                    // Clears both flags on every slot, whichever branch set them.
                    for(BattleSprite sprite:battleFiled.sprites){
                        sprite.isAttack=false;
                        sprite.isGreed=false;
                    }
                    //同步结束
                    skillShow.sprite.currentSpeed.set(0);
                    // strong feeds the (1 + strong * 0.2) factor on base damage in attack. Here it
                    // becomes the larger of old value plus one and 3, so 0 becomes 3 and 5 becomes
                    // 6.
                    skillShow.skill.strong.set(Math.max(skillShow.skill.strong.getValue()+1,3));
                    //攻击计算
                    if(skillShow.skill.cover==0){
                        // Cover 0 hits one target. For type 0 the target is first moved to the
                        // first enemy with SpecialShield above zero, so a shield holder draws
                        // every single-target attack.
                        if(skillShow.skill.type==0){
                            for(BattleSprite s:battleFiled.sprites){
                                if(s.team.getValue()!=skillShow.sprite.team.getValue()&&s.SpecialShield.getValue()>0){
                                    skillShow.target=s;
                                    break;
                                }
                            }
                            // Talent 15 spends the charge that talent 15 builds in buff 87 when
                            // hit (tdmg/200 per hit in attack). At level 100 or more a Skill is
                            // built from level*30 and level*50, the level is reset to 0, and every
                            // living enemy is hit once before the main attack.
                            if(skillShow.sprite.talent==15&&skillShow.sprite.isFull){
                                BattleSprite.SpriteBuff spriteBuff=skillShow.sprite.hasBuff(87);
                                if(spriteBuff!=null&&spriteBuff.level.getValue()>=100){
                                    BattleSprite.Skill skill=new BattleSprite.Skill(spriteBuff.level.getValue()*30,spriteBuff.level.getValue()*50);
                                    spriteBuff.level.set(0);
                                    for(BattleSprite s:battleFiled.sprites){
                                        if(s.team.getValue()!=skillShow.sprite.team.getValue()&&s.getHp()>0){
                                            attack(skillShow.sprite,s,skill);
                                        }
                                    }
                                }
                            }
                        }
                        // The main attack runs after any charge release, so its results queue
                        // behind the release hits.
                        attack(skillShow.sprite,skillShow.target,skillShow.skill);
                    }else if(skillShow.skill.cover!=1){
                        // Cover values other than 0 and 1 pick targets with the same position rule
                        // as the display phase. sp holds the first shielded enemy, and when it is
                        // set every selected hit goes to sp instead, so it takes one hit per
                        // chosen enemy.
                        BattleSprite sp=null;
                        for(BattleSprite s:battleFiled.sprites){
                            if(s.team.getValue()!=skillShow.sprite.team.getValue()&&s.SpecialShield.getValue()>0){
                                sp=s;
                                break;
                            }
                        }
                        // Same talent 15 release as for cover 0, except that each hit is
                        // redirected to sp when a shield holder exists.
                        if(skillShow.sprite.talent==15&&skillShow.sprite.isFull){
                            BattleSprite.SpriteBuff spriteBuff=skillShow.sprite.hasBuff(87);
                            if(spriteBuff!=null&&spriteBuff.level.getValue()>=100){
                                BattleSprite.Skill skill=new BattleSprite.Skill(spriteBuff.level.getValue()*30,spriteBuff.level.getValue()*50);
                                spriteBuff.level.set(0);
                                for(BattleSprite s:battleFiled.sprites){
                                    if(s.team.getValue()!=skillShow.sprite.team.getValue()&&s.getHp()>0){
                                        attack(skillShow.sprite,sp!=null?sp:s,skill);
                                    }
                                }
                            }
                        }
                        // Same t and s position rule as in the display phase, now calling attack
                        // instead of raising flags.
                        int t=0;
                        int s=0;
                        for(BattleSprite sprite:battleFiled.sprites){
                            if(sprite!=null&&sprite.team.getValue()!=skillShow.sprite.team.getValue()){
                                if(t==0&&sprite.getHp()>0){
                                    t=s<2?1:2;
                                }
                                if(sprite.getHp()>0&&((t==1&&s<2)||t==2)){
                                    attack(skillShow.sprite,sp!=null?sp:sprite,skillShow.skill);
                                }
                                s++;
                            }
                        }
                    }else{
                        // Cover 1 attacks hit every living enemy. With a shield holder present
                        // each of those hits goes to it instead: three living enemies and one
                        // shield holder give three hits on the holder.
                        if(skillShow.skill.type==0){
                            BattleSprite sp=null;
                            for(BattleSprite s:battleFiled.sprites){
                                if(s.team.getValue()!=skillShow.sprite.team.getValue()&&s.SpecialShield.getValue()>0){
                                    sp=s;
                                    break;
                                }
                            }
                            if(skillShow.sprite.talent==15&&skillShow.sprite.isFull){
                                BattleSprite.SpriteBuff spriteBuff=skillShow.sprite.hasBuff(87);
                                if(spriteBuff!=null&&spriteBuff.level.getValue()>=100){
                                    BattleSprite.Skill skill=new BattleSprite.Skill(spriteBuff.level.getValue()*30,spriteBuff.level.getValue()*50);
                                    spriteBuff.level.set(0);
                                    for(BattleSprite s:battleFiled.sprites){
                                        if(s.team.getValue()!=skillShow.sprite.team.getValue()&&s.getHp()>0){
                                            attack(skillShow.sprite,sp!=null?sp:s,skill);
                                        }
                                    }
                                }
                            }
                            for(BattleSprite s:battleFiled.sprites){
                                if(s.team.getValue()!=skillShow.sprite.team.getValue()&&s.getHp()>0){
                                    attack(skillShow.sprite,sp!=null?sp:s,skillShow.skill);
                                }
                            }
                        }else{
                            // Cover 1 with type 2 applies the skill to every living ally, the
                            // caster included. Any other non-attack type is applied to the caster
                            // alone.
                            if(skillShow.skill.type==2){
                                for(BattleSprite s:battleFiled.sprites){
                                    if(s.team.getValue()==skillShow.sprite.team.getValue()&&s.getHp()>0){
                                        attack(skillShow.sprite,s,skillShow.skill);
                                    }
                                }
                            }else{
                                attack(skillShow.sprite,skillShow.sprite,skillShow.skill);
                            }
                        }
                    }
                    // CD is set one above maxCD. Talent 21 below and buff 6 in attack can lower it
                    // again.
                    skillShow.skill.CD.set(skillShow.skill.maxCD.getValue()+1);
                    // Skills with special 5 get a 6000 roll to reset CD at once. Special 5 also
                    // resets CD on a kill, when the result is applied.
                    if(skillShow.skill.special!=null&&skillShow.skill.special.getValue()==5&&Function.probability(6000)){
                        skillShow.skill.CD.set(0);
                    }
                    //-1 为每战有效 1 为下回合失效
                    for(int i=0;i<skillShow.sprite.buffs.size();i++){
                        if(skillShow.sprite.buffs.get(i).round.getValue()==1){
                            skillShow.sprite.buffs.remove(i);
                            i--;
                        }else if(skillShow.sprite.buffs.get(i).round.getValue()!=-1){
                            skillShow.sprite.buffs.get(i).round.add(-1);
                        }
                    }
                    // Talent effects that come after the action, run after the caster's speed was
                    // reset to 0 above.
                    switch (skillShow.sprite.talent){
                        case 7:
                            // Talent 7 refills currentSpeed to maxSpeed on a roll of
                            // talentLevel*100+1800, for example 2800 at level 10, which undoes the
                            // reset to zero.
                            if(Function.probability(skillShow.sprite.talentLevel*100+1800)){
                                skillShow.sprite.currentSpeed.set(battleFiled.maxSpeed.getValue());
                            }
                            break;
                        case 21:
                            // Talent 21 rolls once per skill slot, the one just used included, and
                            // lowers each winning CD by one without going below zero.
                            for(BattleSprite.Skill skill:skillShow.sprite.skills){
                                if(skill!=null&&Function.probability(skillShow.sprite.talentLevel*100+2500)){
                                    skill.CD.set(Math.max(skill.CD.getValue()-1,0));
                                }
                            }
                            break;
                    }
                    // Clearing skillShow frees the thread for the next skill. roundGo makes the
                    // end of the tick wait for the result queue to drain.
                    skillShow=null;
                    roundGo=true;
                }
                //攻击结果
                BattleSprite sprite = null;
                // sprite, declared just above, holds the talent 8 rescuer found in this pass; buff
                // 71 is added to it only after the loop. Entries are visited in queue order.
                for (int i = 0; i < attackResults.size(); i++) {
                    AttackResult result = attackResults.get(i);
                    // The same 50 is taken off at either speed, so delays are measured in ticks,
                    // not milliseconds.
                    result.time -= 50;
                    if (result.time <= 0) {
                        // Entries whose target already has 0 HP or less skip every effect but are
                        // still logged and removed below.
                        int now = result.target.getHp();
                        // d keeps the amount as queued, so the floating text shows it even if buff
                        // 86 replaces result.damage below.
                        int d = result.damage;
                        if (now > 0) {
                            // Buff 86 shares a loss. n counts living holders on the team opposite
                            // the source, each holder gets damage*0.6/n, and result.damage is
                            // replaced by that share for the rest of this entry. Example: -1000
                            // with two holders gives -300 each.
                            if (result.target.hasBuff(86) != null && result.damage < 0) {
                                int n = 0;
                                for (BattleSprite s : battleFiled.sprites) {
                                    if (s.team.getValue() != result.source.team.getValue() && s.getHp() > 0 && s.hasBuff(86) != null) {
                                        n++;
                                    }
                                }
                                result.damage = (int) (result.damage * 0.6f / n);
                                for (BattleSprite s : battleFiled.sprites) {
                                    if (s.team.getValue() != result.source.team.getValue() && s.getHp() > 0 && s.hasBuff(86) != null) {
                                        s.addHp(result.damage);
                                    }
                                }
                            }
                            // Talent 28 with buff 91 moves points from value to value1 on each
                            // loss. On attack, value1 cuts incoming tdmg by 1% per point, and
                            // value raises the holder's own tdmg by 1% per point.
                            if (result.target.talent == 28 && result.target.isFull && result.damage < 0) {
                                BattleSprite.SpriteBuff spriteBuff = result.target.hasBuff(91);
                                if (spriteBuff != null) {
                                    // Points gained are the loss as a share of max HP times 33,
                                    // capped so value1 never passes 30. Example: -3000 on 10000
                                    // max HP gives 9.9, truncated to 9.
                                    int t = Math.min((int) (-result.damage / (float) result.target.maxHp.getValue() * 33), 30 - spriteBuff.value1.getValue());
                                    if (t > 0) {
                                        spriteBuff.value.add(-t);
                                        spriteBuff.value1.add(t);
                                    }
                                }
                            }
                            // v is what addHp returns. It decides below whether this entry counts
                            // as healing or as damage in battleData.
                            int v = result.target.addHp(result.damage);
                            // Talent 11 below 40% HP, with buffCD at 0, heals (physical + magic
                            // attack) * 2 and gains buff 96. In attack, buff 96 multiplies its
                            // holder's attacks by 1.6 and the hits it takes by 0.6. buffCD is then
                            // set to 6.
                            if(result.target.talent==11&&result.target.isFull&&result.target.getHpPercent()<40&&result.target.buffCD==0){
                                int a=(result.target.getPhysicalAttack()+result.target.getMagicAttack())*2;
                                result.target.addHp(a);
                                result.target.addDamageText("+"+a,2);
                                result.target.addBuff(96,"背水",0,0,3,0,0);
                                result.target.buffCD=6;
                            }
                            // Talent 5 stores taken damage in buff 94 value; special 3 later turns
                            // it into SpecialShield and copies the shield into value1. Once that
                            // shield is gone, value1 is dealt to every living enemy.
                            if(result.target.talent==5&&result.target.isFull){
                                BattleSprite.SpriteBuff spriteBuff = result.target.hasBuff(94);
                                if (spriteBuff != null && spriteBuff.value1.getValue() > 0 && result.target.SpecialShield.getValue() <=0) {
                                    for (BattleSprite s : battleFiled.sprites) {
                                        if (s.team.getValue() != result.target.team.getValue() && s.getHp() > 0) {
                                            // Each enemy loses value1, capped at 40% of its own
                                            // max HP. The text shows the uncapped value1, and
                                            // value1 is cleared right after, so each shield pays
                                            // out once.
                                            s.addHp((int) -Math.min(spriteBuff.value1.getValue(), s.maxHp.getValue() * 0.4f));
                                            s.addDamageText("-"+spriteBuff.value1.getValue(),0);
                                        }
                                    }
                                    spriteBuff.value1.set(0);
                                }
                            }
                            // Death effects run only for the entry that took this target to zero
                            // or below.
                            if (result.target.getHp() <= 0) {
                                //死亡技能
                                for (BattleSprite s : battleFiled.sprites) {
                                    //水灵
                                    if (s.team.getValue() == result.target.team.getValue()) {
                                        // A living ally with talent 8 and no buff 71 pays m HP
                                        // when it has more than m, and sets attribute[0] of the
                                        // fallen sprite to 1. Example: damage -500 with v -300
                                        // gives m = 500 - 300 + 1 = 201.
                                        if (s.talent == 8 && s != result.target && s.hasBuff(71) == null) {
                                            int m = -result.damage + v + 1;
                                            if (s.getHp() > m) {
                                                s.addHp(-m);
                                                result.target.attribute[0].set(1);
                                                // break leaves only the sprite loop, so at most one
                                                // ally pays per death: the first qualifying one in
                                                // list order.
                                                sprite = s;
                                                break;
                                            }
                                        }
                                    }
                                }
                                // Buff 5 on the killer refills its currentSpeed on a roll of
                                // value1.
                                for (BattleSprite.SpriteBuff b : result.source.buffs) {
                                    switch (b.id.getValue()) {
                                        case 5:
                                            if (Function.probability(b.value1.getValue())) {
                                                result.source.currentSpeed.set(battleFiled.maxSpeed.getValue());
                                            }
                                            break;
                                    }
                                }
                                // Talent 17 turns a kill into a blast. Each living enemy of the
                                // source gets a new entry for 15% of the fallen sprite's max HP,
                                // for example -6000 from 40000. The entries go into the queue now
                                // being walked, so they tick down from this pass on.
                                if(result.source.talent==17&&result.source.isFull&&result.target.getHp()<=0&&v<0){
                                    for (BattleSprite s : battleFiled.sprites) {
                                        if (s.team.getValue() != result.source.team.getValue()&&s.getHp()>0) {
                                            AttackResult r = new AttackResult();
                                            r.time = 200;
                                            r.source = result.source;
                                            r.target = s;
                                            r.skill = new BattleSprite.Skill("引爆", 3);
                                            r.damage = (int) (-result.target.maxHp.getValue() * 0.15f);
                                            attackResults.add(r);
                                        }
                                    }
                                }
                                // A kill refunds kill skills. Special 7 adds 20% of the source's
                                // max HP as energy shield and lowers CD by one; special 5 refills
                                // speed and resets CD.
                                if (result.skill.special != null) {
                                    if (result.skill.special.getValue() == 7) {
                                        result.source.energyShield.add((int) (result.source.maxHp.getValue() * 0.2f));
                                        result.skill.CD.add(-1);
                                    }else if (result.skill.special.getValue() == 5) {
                                        result.source.currentSpeed.set(battleFiled.maxSpeed.getValue());
                                        result.skill.CD.set(0);
                                    }
                                }
                            }
                            // Text type 2 is used for positive amounts, 1 for critical losses, and
                            // 0 otherwise. The miss text replaces the number only on non-critical
                            // entries.
                            String text = String.valueOf(d);
                            int type = 0;
                            if (!result.isCritical) {
                                if (result.miss) {
                                    text = "未命中";
                                } else {
                                    if (d > 0) {
                                        text = "+" + d;
                                        type = 2;
                                    }
                                }
                            } else {
                                if (d > 0) {
                                    text = "会心+" + d;
                                    type = 2;
                                } else {
                                    text = "会心" + d;
                                    type = 1;
                                }
                            }
                            result.target.addDamageText(text, type);
                            // Positive v counts as healing done by the source in battleData[2].
                            // Otherwise the loss is added to the source's battleData[0] and the
                            // target's battleData[1].
                            if (v > 0) {
                                result.source.battleData[2].add(v);
                            } else {
                                result.source.battleData[0].add(-v);
                                result.target.battleData[1].add(-v);
                            }
                        }
                        // Every due entry is logged, including those skipped because the target
                        // was already down, with result.damage as it stands after the buff 86
                        // share.
                        BattleLog.LogText logText = new BattleLog.LogText();
                        logText.source = result.source;
                        logText.target = result.target;
                        logText.skill = result.skill;
                        logText.damage = result.damage;
                        // The log entry is added and the result removed under the lock on
                        // battleLog. i-- makes the loop revisit the slot the next entry shifted
                        // into.
                        synchronized (battleFiled.battleLog) {
                            battleFiled.battleLog.logTexts.add(logText);
                            attackResults.remove(i);
                            i--;
                        }
                    }
                }
                // Buff 71 blocks the same talent 8 ally from paying again. Only the rescuer
                // recorded last in this pass receives it.
                if (sprite != null) {
                    sprite.addBuff(71, "水灵充能", 1, 0, 5, 0, 0);
                }
                // The turn is released only when roundGo is set and the queue is empty. Follow-up
                // hits queued during the pass therefore hold the turn until they land too.
                if (roundGo) {
                    if (attackResults.size() == 0) {
                        // Pauses 1000 or 2000 ms after the last result, then clears the UI's
                        // current sprite and turns battleFiled.isRun back on.
                        sleep(GameData.playerSave.addSpeed ? 1000 : 2000);
                        battleFiled.battleUI.currentSprite = null;
                        battleFiled.isRun = true;
                        roundGo = false;
                    }
                }
            }
        }catch (Exception e){
            // Wraps the checked exception so it leaves run, which cannot throw it.
            throw  new RuntimeException(e);
        }
    }
    /**
     * Maps the ratio attack/defence to a critical chance along a curve that is linear in pieces
     * and joins up at each break. The ratio 0.6 gives 1800, 0.8 gives 2800, 1.0 gives 4000, 1.2
     * gives 5300, 1.4 gives 6100 and 1.6 gives 6700, rising by 2000 per unit after that. Example:
     * 500 against 1000 gives 1500. A defence of 0 gives Infinity and Integer.MAX_VALUE for a
     * positive attack, or NaN and 0 when attack is 0 too.
     */
    public int getCriticalProbability(int attack, int defence){
        float px=attack/(float)defence;
        float p=0;
        if(px<0.6f){
            p= (px) *3000;
        } else if (px<0.8f) {
            p= (px-0.6f) *5000+1800;
        } else if (px<1.0f) {
            p= (px-0.8f) *6000+2800;
        } else if (px<1.2f) {
            p= (px-1) *6500+4000;
        } else if (px<1.4f) {
            p= (px-1.2f) *4000+5300;
        } else if (px<1.6f) {
            p= (px-1.4f) *3000+6100;
        } else {
            p= (px-1.6f) *2000+6700;
        }
        return (int) p;
    }
    /**
     * Called with dodge as attack and hit as defence. Below a ratio of 1.0 the result is zero or
     * negative, then it jumps to 1200 at 1.0. Example: dodge 1100 against hit 1000 gives
     * 0.1*6000+1200 = 1800. The pieces from 1.0 on join at 2400, 3400 and 4300.
     */
    public int getMissProbability(int attack, int defence) {
        float px = attack / (float) defence;
        float p = 0;
        if (px < 1.0f) {
            p = Math.min((px-0.7f) * 4000, 0);
        } else if (px < 1.2f) {
            p = (px-1) *6000 +1200;
        } else if (px < 1.4f) {
            p = (px-1.2f) *5000 +2400;
        } else if (px < 1.6f) {
            p = (px-1.4f) *4000 +3400;
        } else {
            p = (px-1.6f) *3000 +4300;
        }
        return (int) p;
    }

    /**
     * nextInt(11) yields 0 to 10, so the factor runs from 0.95 to 1.05 in steps of 0.01.
     */
    public float getDamageRandom(){
        return random.nextInt(11) * 0.01f + 0.95f;
    }
    /**
     * Reduction falls with defence relative to n: defence equal to n halves damage, and defence of
     * 0 leaves it whole.
     */
    public float getDefence(int defence, float n) {
        return 1 / (defence / n + 1);
    }
    /**
     * Same curve with n = 1360, floored at 0.45. For example, 1360 gives 0.5, and any defence
     * above about 1662 is clamped to 0.45.
     */
    public float getDefence(int defence){
        return Math.max(0.45f,1/ (defence / 1360f + 1));
    }
    /**
     * Element damage after element defence on a scale of 1000. Example: 800 against 1000 gives
     * 400, and against 0 gives the full 800.
     */
    public int getEDamage(int edamage,int edefence){
        return (int) (edamage*getDefence(edefence,1000));
    }
    /**
     * Turns one use of skill by sprite on target into queued AttackResult entries. Skills without
     * magicDamage heal from the target's max HP. Type 0 skills yield one entry per hit, plus extra
     * hits and extra entries from talents and buffs. Other types with magicDamage heal from the
     * same base damage.
     */
    public void attack(BattleSprite sprite, BattleSprite target, BattleSprite.Skill skill) {
        if (skill.magicDamage == null) {
            // Heals by a share of the target's max HP: maxHp 20000 with addHp 0.1 gives 2000.
            int damage = (int) (target.maxHp.getValue() * skill.addHp);
            // Team bonus index 3 is in ten-thousandths: 500 turns 2000 into 2100.
            damage = (int) (damage * ((10000 + (sprite.team.getValue() == 0 ? battleFiled.buffs[3] : battleFiled.enemyBuffs[3])) * 0.0001f));
            switch (sprite.talent) {
                case 8:
                case 13:
                    // Talents 8 and 13 raise healing by 30% plus 1.5% per talent level. Assigning
                    // the float product back to the int truncates it.
                    damage *= 1.3f + sprite.talentLevel * 0.015f;
                    break;
                case 33:
                    if (sprite.isFull) {
                        damage *= 1.3f;
                    }
                    break;
            }
            AttackResult result = new AttackResult();
            result.time = 200;
            result.source = sprite;
            result.target = target;
            result.skill = skill;
            // Stored positive, so run adds it as healing, and never below 1.
            result.damage = Math.max(1, damage);
            attackResults.add(result);
        } else {
            // damage collects flat extra damage from talent 28 and specials 7 and 8. Each hit
            // later receives damage/skill.number of it.
            int damage = 0;
            int tauQ = 0;
            int n = 0;
            //统计
            for (BattleSprite s : battleFiled.sprites) {
                if (s.getHp() > 0) {
                    if (s.team.getValue() != sprite.team.getValue()) {
                        n++;
                    }
                    for (BattleSprite.SpriteBuff b : s.buffs) {
                        if (b.id.getValue() == 90) {
                            tauQ += b.level.getValue();
                        }
                    }
                }
            }
            // Each skill buff rolls probability*100. Type 0 buffs go to the caster, or to the
            // target for type 2 skills; every other buff type goes to the target.
            if (skill.getBuffs() != null) {
                for (Buff buff : skill.getBuffs()) {
                    if (Function.probability(buff.probability.getValue() * 100)) {
                        if (buff.type.getValue() == 0) {
                            if (skill.type == 2) {
                                target.addBuff(buff.id.getValue(), buff.name, 0, buff.level.getValue(), buff.round.getValue(), 0, 0);
                            } else {
                                sprite.addBuff(buff.id.getValue(), buff.name, 0, buff.level.getValue(), buff.round.getValue(), 0, 0);
                            }
                        } else {
                            target.addBuff(buff.id.getValue(), buff.name, 1, buff.level.getValue(), buff.round.getValue(), 0, 0);
                        }
                    }
                }
            }
            // Snapshot of both sides' stats. Everything below changes these locals, except where
            // sprites are changed directly.
            float addDamage = target.getEAdd(skill);
            int ren = target.getRen();
            int patk = sprite.getPhysicalAttack();
            int matk = sprite.getMagicAttack();
            int critical = sprite.getCritical();
            int dec_critical = target.getDeCritical();
            int hit = sprite.getHit_rate();
            int dodge = target.getDodge();
            int pdef = target.getPhysicalDefence();
            int mdef = target.getMagicDefence();
            int pen = sprite.getPhysic_Penetration();
            int men = sprite.getMagic_Penetration();
            int cdmg = sprite.getCritical_Damage();
            int cdef = target.getCritical_Defence();
            int dmg = sprite.getFinal_Damage();
            int ddmg = target.getDec_Damage();
            int[] eatk = sprite.getEAttack();
            int[] edef = target.getEDefence();
            // battleTalent[0] grows when team 0 takes damage, as seen near the end of the hit
            // loop. It raises team 0's attacks by 1.2 times its value, and raises team 0's
            // defences by its value when team 0 is struck.
            if (battleFiled.battleTalent[0] != null) {
                if (sprite.team.getValue() == 0) {
                    patk += battleFiled.battleTalent[0].getValue() * 1.2f;
                    matk += battleFiled.battleTalent[0].getValue() * 1.2f;
                } else {
                    pdef += battleFiled.battleTalent[0].getValue();
                    mdef += battleFiled.battleTalent[0].getValue();
                }
            }
            // enemyTalent[0] mirrors battleTalent[0] for the other team.
            if (battleFiled.enemyTalent[0] != null) {
                if (sprite.team.getValue() != 0) {
                    patk += battleFiled.enemyTalent[0].getValue() * 1.2f;
                    matk += battleFiled.enemyTalent[0].getValue() * 1.2f;
                } else {
                    pdef += battleFiled.enemyTalent[0].getValue();
                    mdef += battleFiled.enemyTalent[0].getValue();
                }
            }
            //buff
            float tab = 1;
            // Scans every sprite on the caster's team. Each buff 79 found adds 2000 critical
            // damage and, if its holder is full, 0.15 to the final multiplier tab. Each talent 25
            // ally raises every element attack by 8% plus 0.5% per level.
            for (BattleSprite s : battleFiled.sprites) {
                if (s.team.getValue() == sprite.team.getValue()) {
                    for (BattleSprite.SpriteBuff buff : s.buffs) {
                        if (buff.id.getValue() == 79) {
                            cdmg += 2000;
                            if (s.isFull) {
                                tab += 0.15f;
                            }
                        }
                    }
                    if (s.talent == 25) {
                        for (int i = 0; i < eatk.length; i++) {
                            eatk[i] *= 1.08f + s.talentLevel * 0.005f;
                        }
                    }
                }
            }
            //天赋
            float st = 0;
            // Caster talents applied before the buffs: they change the stat locals or add buffs to
            // the caster or target.
            switch (sprite.talent){
                case 34:
                    if(skill.type==0){
                        if(skill.cover==0){
                            // Single-target attacks move part of the target's speed to the caster.
                            // Example: target speed 1000 at level 10 moves 1000*0.2 = 200.
                            int s=(int) (target.currentSpeed.getValue()*(0.15f+sprite.talentLevel*0.005f));
                            target.currentSpeed.add(-s);
                            sprite.currentSpeed.add(s);
                        }else{
                            sprite.currentSpeed.add((int)(battleFiled.maxSpeed.getValue()*(0.05f+sprite.talentLevel*0.003f)));
                        }
                    }
                    break;
                case 35:
                    if(sprite.isFull){
                        BattleSprite.SpriteBuff buff=target.hasBuff(90);
                        // Burn stacks start at level 1 and grow by one per full talent 35 attack,
                        // capped at 5. Special 8 spends them, and talent 35 damage grows with the
                        // total.
                        if(buff==null){
                            target.addBuff(90,"灼烧",1,1,-1,0,0);
                        }else{
                            buff.level.add(1);
                            if(buff.level.getValue()>5){
                                buff.level.set(5);
                            }
                        }
                    }
                    break;
                case 10:
                    if(sprite.isFull){
                        if(sprite.isFight){
                            patk *=1.4f;
                            matk *= 1.4f;
                        }else {
                            // fight runs from 0 to 5000 as the sprite takes damage, so k runs from
                            // 1.0 up to the 1.4 used once isFight is set.
                            float k=1+(sprite.fight/5000f)*0.4f;
                            patk *=k;
                            matk *= k;
                        }
                    }
                    break;
                case 0:
                    if (sprite.isFull) {
                        // Talent 0 checks E[2] first, then E[3]. Talent 0 checks E[0] and E[1]
                        // later, in the second caster switch, so one sprite can collect one bonus
                        // from each pair.
                        if (sprite.E[2] > 0) {
                            if (skill.type == 1 || skill.type == 2) {
                                patk *= 1.4f;
                                matk *= 1.4f;
                            } else {
                                pen += 500;
                                men += 500;
                            }
                        }else if(sprite.E[3]>0){
                            addDamage=Math.max(addDamage,1f);
                        }
                    }
                    break;
                case 18:{
                    BattleSprite.SpriteBuff buff1=sprite.hasBuff(74);
                    BattleSprite.SpriteBuff buff2=sprite.hasBuff(75);
                    // Element 3 skills stack buff 74 and element 4 skills stack buff 75, adding
                    // one to value per use up to 5. The buff level is the talent level.
                    if(skill.e==3){
                        if(buff1==null){
                            sprite.addBuff(74,"炎魂",0,sprite.talentLevel,-1,1,0);
                        }else{
                            if(buff1.value.getValue()<5){
                                buff1.value.add(1);
                            }
                        }
                    }else if(skill.e==4){
                        if(buff2==null){
                            sprite.addBuff(75,"地魂",0,sprite.talentLevel,-1,1,0);
                        }else{
                            if(buff2.value.getValue()<5){
                                buff2.value.add(1);
                            }
                        }
                    }
                    break;}
                case 24:
                    // st is the share of final damage returned as healing in the life-steal step.
                    st+=0.3f+sprite.talentLevel*0.015f;
                    break;
                case 28:
                    if(skill.type==0&&skill.cover==0){
                        // Heals part of the caster's missing HP, capped at 25% of the target's max
                        // HP, and adds the same amount as flat damage. Example: 6000 missing at
                        // level 10 gives 0.2*6000 = 1200.
                        int h=(int) Math.min((sprite.maxHp.getValue()-sprite.getHp())*(0.12f+sprite.talentLevel*0.008f),target.maxHp.getValue()*0.25f);
                        if(h>0){
                            sprite.addHp(h);
                            sprite.addDamageText("+"+h,2);
                            damage+=h;
                        }
                    }
                    break;
                case 13:
                    if(skill.type==2||skill.type==1){
                        // Buff 73 on the target carries value = caster HP / 2000. A sprite holding
                        // buff 73 gains (level + 25) * value to every element attack.
                        target.addBuff(73,"元力之种",0,sprite.talentLevel,3,sprite.getHp()/2000,0);
                        if(sprite.isFull&&Function.probability(2000)){
                            target.currentSpeed.set(battleFiled.maxSpeed.getValue());
                        }
                    }
                    break;
                case 14:{
                    // Moves part of the target's defence into the caster's attack. Example: pdef
                    // 1000 at level 10 gives k 0.23, so patk gains 230 and pdef drops to 770.
                    float k=0.15f+sprite.talentLevel*0.008f;
                    int pk=(int) (pdef*k);
                    int mk=(int) (mdef*k);
                    patk+=pk;
                    matk+=mk;
                    pdef-=pk;
                    mdef-=mk;
                    break;}
            }
            // First pass over the caster's buffs. Each buff scales or adds to the stat locals, and
            // the int stats truncate after every float multiply.
            for (BattleSprite.SpriteBuff buff : sprite.buffs) {
                switch (buff.id.getValue()) {
                    case 63:
                        hit *= (1 - 0.05f * buff.level.getValue());
                        break;
                    case 76:
                        patk *= 1.16f + buff.level.getValue() * 0.012f;
                        matk *= 1.16f + buff.level.getValue() * 0.012f;
                        break;
                    case 77:
                        for (int i = 0; i < eatk.length; i++) {
                            eatk[i] += sprite.level.getValue() * 2 + buff.level.getValue() * sprite.level.getValue() * 0.2f;
                        }
                        break;
                    case 55:
                        patk *= 1 - buff.level.getValue() * 0.05f;
                        matk *= 1 - buff.level.getValue() * 0.05f;
                        break;
                    case 66:
                        patk *= (1 + 0.03f * buff.level.getValue());
                        matk *= (1 + 0.03f * buff.level.getValue());
                        dmg += (buff.level.getValue() * 500);
                        break;
                    case 32:
                        patk *= (1 + 0.01f * buff.level.getValue());
                        break;
                    case 92:
                        if (sprite.getHpPercent() > 50) {
                            for (int i = 0; i < eatk.length; i++) {
                                eatk[i] *= 2;
                                edef[i] = 0;
                            }
                        } else {
                            patk *= 1.4f;
                            matk *= 1.4f;
                        }
                        break;
                    case 96:
                        patk *= 1.6f;
                        matk *= 1.6f;
                        break;
                    case 33:
                        matk *= 1 + 0.01f * buff.level.getValue();
                        break;
                    case 39:
                        for (int i = 0; i < eatk.length; i++) {
                            eatk[i] *= (1 + buff.level.getValue() * 0.05f);
                        }
                        break;
                    case 40:
                        critical *= (1 + 0.03f * buff.level.getValue());
                        break;
                    case 41:
                        cdmg += buff.level.getValue() * 400;
                        break;
                    case 42:
                        hit *= (1 + 0.03f * buff.level.getValue());
                        break;
                    case 46:
                        pen += 25 * buff.level.getValue();
                        break;
                    case 64:
                        pen += 50 * buff.level.getValue();
                        men += 50 * buff.level.getValue();
                        break;
                    case 47:
                        men += 25 * buff.level.getValue();
                        break;
                    case 48:
                        pdef *= (1 - 0.03f * buff.level.getValue());
                        mdef *= (1 - 0.03f * buff.level.getValue());
                        break;
                    case 49:
                        critical *= (1 + 0.05f * buff.level.getValue());
                        cdmg += buff.level.getValue() * 600;
                        break;
                    case 73:
                        for (int i = 0; i < eatk.length; i++) {
                            eatk[i] += (buff.level.getValue() + 25) * buff.value.getValue();
                        }
                        break;
                    case 74:
                        patk *= buff.level.getValue() * 0.02f * 0.0015f * buff.value.getValue() + 1;
                        matk *= buff.level.getValue() * 0.02f * 0.0015f * buff.value.getValue() + 1;
                        break;
                    case 78:
                        patk *= buff.level.getValue() * 0.03f * 0.001f * buff.value.getValue() + 1;
                        matk *= buff.level.getValue() * 0.03f * 0.002f * buff.value.getValue() + 1;
                        break;
                    case 60:
                        patk *= (buff.level.getValue() * 0.03f + 1);
                        matk *= (buff.level.getValue() * 0.03f + 1);
                        break;
                    case 80:
                        // Buff 80 may cast the caster's lightning skill on the same enemy through
                        // a nested attack call. Its results are queued before this attack's own
                        // hits, and the nested call rolls buff 80 again.
                        if (sprite.team.getValue() != target.team.getValue()) {
                            if (Function.probability(1100 + buff.level.getValue() * 100)) {
                                BattleSprite.Skill skill1 = sprite.findSkill("落雷");
                                if (skill1 != null) {
                                    attack(sprite, target, skill1);
                                }
                            }
                        }
                        break;
                    case 69:
                        for (int i = 0; i < eatk.length; i++) {
                            eatk[i] *= (1 + buff.level.getValue() * 0.05f);
                        }
                        cdmg += buff.level.getValue() * 500;
                        break;
                }
            }
            // Target buffs change defence, dodge, toughness or addDamage only for type 0 skills.
            if (skill.type == 0) {
                for (BattleSprite.SpriteBuff buff : target.buffs) {
                    switch (buff.id.getValue()) {
                        case 37:
                            pdef *= (1 - 0.01f * buff.level.getValue());
                            break;
                        case 38:
                            mdef *= (1 - 0.01f * buff.level.getValue());
                            break;
                        case 34:
                            pdef *= (1 + 0.02f * buff.level.getValue());
                            break;
                        case 35:
                            mdef *= (1 + 0.02f * buff.level.getValue());
                            break;
                        case 58:
                            dodge *= (1 - 0.05f * buff.level.getValue());
                            break;
                        case 61:
                            pdef *= (1 + 0.05f * buff.level.getValue());
                            mdef *= (1 + 0.05f * buff.level.getValue());
                            break;
                        case 62:
                            pdef *= (1 - 0.03f * buff.level.getValue());
                            mdef *= (1 - 0.03f * buff.level.getValue());
                            break;
                        case 65:
                            pdef *= (1 + 0.05f * buff.level.getValue());
                            mdef *= (1 + 0.05f * buff.level.getValue());
                            cdef += buff.level.getValue() * 500;
                            break;
                        case 67:
                            dodge *= (1 + 0.08f * buff.level.getValue());
                            break;
                        case 68:
                            ddmg += buff.level.getValue() * 600;
                            cdef += buff.level.getValue() * 800;
                            break;
                        case 78:
                        case 75:
                            pdef *= (1 + (0.03f + buff.level.getValue() * 0.002f) * buff.value.getValue());
                            mdef *= (1 + (0.03f + buff.level.getValue() * 0.002f) * buff.value.getValue());
                            break;
                        case 88:
                            // Buff 88 sets addDamage to 1.3 outright, replacing the getEAdd value.
                            addDamage=1.3f;
                            break;
                        case 99:
                            ren+=buff.level.getValue()*150;
                            break;
                    }
                }
            }
            // Works out to (dmg + 10000) / (ddmg + 10000). Example: dmg 2000 against ddmg 1000
            // gives 12000/11000, about 1.09.
            float precentV = (dmg + 10000f) * 10000f / (ddmg + 10000f) * 0.0001f;
            //暴击判定
            int ct = getCriticalProbability(critical, dec_critical);
            //命中判定	
            int m = getMissProbability(dodge, hit);
            // ct and m, computed just above, keep changing through specials, talents, buffs and
            // team bonuses until the hit loop. hits starts at skill.number.
            int hits = skill.number;
            //计算基础伤害
            int baddmg = (int) ((Math.max(0.8f*patk,patk - ren * 0.6f) * skill.physicalDamage[0] * 0.01f + skill.physicalDamage[1]) * (1 + skill.strong.getValue() * 0.2f));
            int baddmg2 = (int) ((Math.max(0.8f*matk,matk - ren * 0.6f) * skill.magicDamage[0] * 0.01f + skill.magicDamage[1]) * (1 + skill.strong.getValue() * 0.2f));
            if (skill.special != null) {
                switch (skill.special.getValue()) {
                    case 0:
                        // Missing HP is rescaled to a 200000 basis when max HP is larger, in long
                        // arithmetic to avoid overflow. Example: max 400000 at 200000 HP gives
                        // 100000, times 0.15 = 15000 added.
                        baddmg += ((target.maxHp.getValue() - target.getHp()) * 200000L / Math.max(target.maxHp.getValue(), 200000)) * 0.15f;
                        break;
                    case 1: {
                        BattleSprite.SpriteBuff spriteBuff = sprite.hasBuff(93);
                        if (spriteBuff != null) {
                            // Special 1 adds one hit per buff 93 level and sets its round to 1, so
                            // the buff is removed after the caster's next action.
                            hits += spriteBuff.level.getValue();
                            spriteBuff.round.set(1);
                        }
                        break;
                    }
                    case 2:
                        // Special 2 removes the miss chance and sets ct to 10000. Later steps,
                        // such as the target-team bonus, can still lower ct.
                        m = 0;
                        ct = 10000;
                        break;
                    case 6: {
                        BattleSprite.SpriteBuff spriteBuff = sprite.hasBuff(72);
                        if (spriteBuff != null) {
                            // Special 6 spends the caster's buff 72 stacks: 200 critical chance
                            // and 1.2% of the target's max HP, capped at 200000, per stack.
                            ct += spriteBuff.level.getValue() * 200;
                            baddmg2 += Math.min(target.maxHp.getValue(), 200000) * 0.012f * spriteBuff.level.getValue();
                            spriteBuff.level.set(0);
                        }
                        break;
                    }
                    case 7:
                        if (sprite.energyShield.getValue() > 0) {
                            // Special 7 spends the whole energy shield for 1.5 times its value as
                            // flat damage, capped at half the target's max HP. Example: shield
                            // 4000 gives 6000.
                            damage += Math.min((int) (sprite.energyShield.getValue() * 1.5f), target.maxHp.getValue() / 2);
                            sprite.energyShield.set(0);
                        }
                        break;
                    case 8:
                        BattleSprite.SpriteBuff spriteBuff = target.hasBuff(90);
                        if (spriteBuff != null) {
                            // Special 8 spends burn stacks. Missing HP on the 200000 basis times
                            // 3% per level becomes flat damage, and the burn is removed only when
                            // that amount is positive.
                            int t = (int) ((target.maxHp.getValue() - target.getHp()) * 200000L / Math.max(target.maxHp.getValue(), 200000) * (spriteBuff.level.getValue() * 0.03f));
                            if (t > 0) {
                                damage += t;
                                target.buffs.remove(spriteBuff);
                            }
                        }
                        break;
                }
            }
            // Target talents that change persistent fields on both sprites, not just this hit's
            // locals.
            switch (target.talent){
                case 3:
                    if(target.isFull){
                        // Talent 3 cuts the target's positive addAtk by 40%. The attacker loses
                        // 0.08 addAtk, down to a floor of -0.4, and the target gains 0.1 addDef,
                        // up to 0.8.
                        if(target.addAtk>0){
                            target.addAtk*=0.6f;
                        }
                        sprite.addAtk-=0.08f;
                        if(sprite.addAtk<-0.4f){
                            sprite.addAtk=-0.4f;
                        }
                        target.addDef+=0.1f;
                        if(target.addDef>0.8f){
                            target.addDef=0.8f;
                        }
                    }
                    break;
                // Same fight rule as caster talent 10, applied to the target's defences.
                case 10:
                    if(target.isFull){
                        if(target.isFight){
                            pdef *=1.4f;
                            mdef *= 1.4f;
                        }else {
                            float k=1+(target.fight/5000f)*0.4f;
                            pdef *=k;
                            mdef *= k;
                        }
                    }
                    break;
            }
            // Second caster switch, run after the target's defences are final for talents.
            switch (sprite.talent) {
                case 0:
                    if (sprite.isFull) {
                        if (sprite.E[0] > 0) {
                            ct += 1200;
                        } else if (sprite.E[1] > 0) {
                            // Talent 0 with E[1] cuts the target's defences by 28% and sets the
                            // miss chance to zero.
                            pdef *= 0.72f;
                            mdef *= 0.72f;
                            m = 0;
                        }
                    }
                    break;
                case 14:
                    if(sprite.isFull){
                        // Scales base damage by the target's remaining defence, which talent 14
                        // has already lowered. Example: pdef 770 gives 1 + 770/500*0.06, about
                        // 1.09.
                        baddmg*=1+pdef/500f*0.06f;
                        baddmg2*=1+mdef/500f*0.06f;
                    }
                    break;
                case 33:
                    if(sprite.isFull){
                        ct+=1000;
                    }
                    break;
                case 16:
                    if(sprite.isFull){
                        if(skill.e==0){
                            ct+=1500;
                        }else if(skill.e==1){
                            pdef *= 0.7f;
                            mdef *= 0.7f;
                        }
                    }
                    break;
                case 24:
                    if(sprite.isFull){
                        // ct gains the cost-HP term and then its own current value, so ct 3000 at
                        // a cost of 25 gives 3000 + 5*200 + 3000 = 7000.
                        ct+=sprite.getCostHpPercent()/5*200+ct;
                    }
                    break;
                case 3:
                    if(sprite.isFull){
                        sprite.addAtk+=0.08f;
                        target.addDef-=0.08f;
                    }
                    break;
            }
            // Talent 32 adds shares of the target's missing HP and current HP, each capped at
            // 150000, spread over skill.number.
            if(sprite.talent==32){
                baddmg+=Math.min(target.maxHp.getValue()-target.getHp(),150000)*(0.03f+sprite.talentLevel*0.002f)/skill.number;
                baddmg2+=Math.min(target.getHp(),150000)*(0.02f+sprite.talentLevel*0.0015f)/skill.number;
            }
            // Second pass over the caster's buffs. Most effects apply only when the buff's value
            // equals the skill's element e.
            for (BattleSprite.SpriteBuff b : sprite.buffs) {
                switch (b.id.getValue()) {
                    case 3:
                        if (b.value.getValue() == skill.e) {
                            st += b.value1.getValue() * 0.0001f;
                        }
                        break;
                    case 0:
                        if (b.value.getValue() == skill.e) {
                            ct += b.value1.getValue() * 0.01f;
                        }
                        break;
                    case 1:
                        if (b.value.getValue() == skill.e) {
                            edef[skill.e] = 0;
                        }
                        break;
                    case 4:
                        if (b.value.getValue() == skill.e) {
                            if (Function.probability(b.value1.getValue())) {
                                target.currentSpeed.add((int) (-target.currentSpeed.getValue() * 0.05f));
                            }
                        }
                        break;
                    case 6:
                        if (b.value.getValue() == skill.e) {
                            if (Function.probability(b.value1.getValue())) {
                                skill.CD.set(0);
                            }
                        }
                        break;
                    case 7:
                        if (b.value.getValue() == skill.e) {
                            sprite.addHp((int) (-sprite.getHp() * 0.01f));
                        }
                        break;
                    case 79:
                        if (sprite.isFull && skill.type == 1 || skill.type == 2) {
                            ct = 10000;
                        }
                        break;
                    case 83:
                        st+=b.level.getValue()*0.05f;
                        break;
                    case 94:
                        // Special 3 converts stored buff 94 damage into SpecialShield once it
                        // reaches half of max HP, capped at max HP. value1 remembers the shield
                        // for the payout when it breaks.
                        if(skill.special!=null&&skill.special.getValue()==3&&b.value.getValue()>=sprite.maxHp.getValue()*0.5f){
                            sprite.SpecialShield.add(Math.min(sprite.maxHp.getValue(),b.value.getValue()));
                            b.value1.set(sprite.SpecialShield.getValue());
                            b.value.set(0);
                        }
                }
            }
            // Type 0 skills deal damage; every other type takes the healing branch below.
            if (skill.type == 0) {
                for (BattleSprite.SpriteBuff buff : target.buffs) {
                    switch (buff.id.getValue()) {
                        case 20:
                            if (buff.value.getValue() == skill.e) {
                                ct += buff.value1.getValue() * 0.01f;
                            }
                            break;
                    }
                }
                //减伤
                pdef = Math.max(pdef - pen, 0);
                mdef = Math.max(mdef - men, 0);
                // pDef is a flat cut made per hit, from defence after penetration and before the
                // team bonuses below. So team indexes 9 and 10 change only the percentage curve,
                // while addDamage and index 5 lower the flat cut.
                int pDef = (int) (pdef * 0.12f / skill.number) - sprite.addDamage.getValue();
                int mDef = (int) (mdef * 0.12f / skill.number) - sprite.addDamage.getValue();
                // Each team bonus array is read in ten-thousandths at indexes 0, 3, 5, 9 and 10
                // when that team attacks, and at indexes 6, 7 and 8 when it is struck.
                if (sprite.team.getValue() == 0) {
                    pDef -= battleFiled.buffs[5];
                    mDef -= battleFiled.buffs[5];
                    baddmg *= (1 + battleFiled.buffs[0] * 0.0001f);
                    baddmg2 *= (1 + battleFiled.buffs[0] * 0.0001f);
                    pdef *= (1 - battleFiled.buffs[9] * 0.0001f);
                    mdef *= (1 - battleFiled.buffs[10] * 0.0001f);
                    ct += battleFiled.buffs[3];
                }
                if (target.team.getValue() == 0) {
                    pDef += battleFiled.buffs[7];
                    mDef += battleFiled.buffs[7];
                    baddmg *= (1 - battleFiled.buffs[6] * 0.0001f);
                    baddmg2 *= (1 - battleFiled.buffs[6] * 0.0001f);
                    ct -= battleFiled.buffs[8];
                }
                if (sprite.team.getValue() != 0) {
                    pDef -= battleFiled.enemyBuffs[5];
                    mDef -= battleFiled.enemyBuffs[5];
                    baddmg *= (1 + battleFiled.enemyBuffs[0] * 0.0001f);
                    baddmg2 *= (1 + battleFiled.enemyBuffs[0] * 0.0001f);
                    pdef *= (1 - battleFiled.enemyBuffs[9] * 0.0001f);
                    mdef *= (1 - battleFiled.enemyBuffs[10] * 0.0001f);
                    ct += battleFiled.enemyBuffs[3];
                }
                if (target.team.getValue() != 0) {
                    pDef += battleFiled.enemyBuffs[7];
                    mDef += battleFiled.enemyBuffs[7];
                    baddmg *= (1 - battleFiled.enemyBuffs[6] * 0.0001f);
                    baddmg2 *= (1 - battleFiled.enemyBuffs[6] * 0.0001f);
                    ct -= battleFiled.enemyBuffs[8];
                }
                // pd and md come from the one-argument curve, floored at 0.45.
                float pd = getDefence(pdef),
                        md = getDefence(mdef);
                // Example: baddmg 2272, pdef 1360, precentV 1 and skill.number 1 give 2272*0.5 -
                // 163 = 973.
                int fdmg = (int) (baddmg * pd * precentV - pDef);
                int fdmg2 = (int) (baddmg2 * md * precentV - mDef);
                //计算属性加成
                int ele = Math.max(0, skill.e);
                // ele clamps a negative skill.e to index 0. Example: eatk 800 against edef 1000
                // over 2 hits at quality 2 gives 400/2*1.2 = 240.
                int ead;
                if (sprite.talent == 25 && (skill.e == 2 || skill.e == 3)) {
                    // Talent 25 with elements 2 or 3 adds both elements, the third at 80%.
                    ead = (int) ((getEDamage(eatk[2], edef[2]) + getEDamage(eatk[3], edef[3]) * 0.8f) / skill.number * (1 + skill.quality.getValue() * 0.1f));
                } else {
                    ead = (int) ((getEDamage(eatk[ele], edef[ele]) / skill.number) * (1 + skill.quality.getValue() * 0.1f));
                }
                // Each hit is divided by nsk2, so more hits and more ren weaken every hit. For
                // example, ren 1000 with hits = 3 gives 1.1.
                float nsk2=1+0.00005f*ren*(hits-1);
                // The loop counter is stepped back by talent 2 and by buffs 8 and 59 to add an
                // extra hit. Each extra hit reuses the same hitIndex, so it gets the same delay as the
                // hit just queued and both resolve on the same tick. There is no cap, so extra
                // hits keep chaining while the rolls succeed.
                for (int hitIndex = 0; hitIndex < hits; hitIndex++) {
                    // One hit: physical plus magic part, times the spread and addDamage, plus
                    // element damage, divided by nsk2.
                    int tdmg = (int) (((fdmg + fdmg2) * getDamageRandom() * addDamage + ead) / nsk2);
                    AttackResult result = new AttackResult();
                    // Hits are staggered 200 apart, so hit 0 lands on the first result pass and
                    // hit 1 four passes later.
                    result.time = hitIndex * 200;
                    result.source = sprite;
                    result.target = target;
                    result.skill = skill;
                    // The hit lands unless the m roll succeeds. m is zero or negative while dodge
                    // is below hit.
                    if (!Function.probability(m)) {
                        if (Function.probability(ct)) {
                            //会心
                            tdmg *= Math.max(1.2f, (15000 + cdmg - cdef) * 0.0001f);
                            result.isCritical = true;
                        }
                        // Cover 1 hits on a shield holder do 70%.
                        if(target.SpecialShield.getValue()>0&&skill.cover==1){
                            tdmg*=0.7f;
                        }
                        // Each full talent 26 sprite anywhere on the field applies its factor, so
                        // two allied ones give 1.1*1.1.
                        for(BattleSprite s:battleFiled.sprites){
                            if(s.isFull&&s.talent==26){
                                if(s.team.getValue()==sprite.team.getValue()){
                                    tdmg*=1.1f;
                                }else{
                                    tdmg*=0.85f;
                                }
                            }
                        }
                        //天赋
                        switch (sprite.talent){
                            // Talent 30 banks 20% of the hit as energy shield, capped at 60% of
                            // max HP.
                            case 30:
                                if(sprite.isFull){
                                    sprite.energyShield.add((int)(tdmg*0.2f));
                                    if(sprite.energyShield.getValue()>sprite.maxHp.getValue()*0.6f){
                                        sprite.energyShield.set((int) (sprite.maxHp.getValue()*0.6f));
                                    }
                                }
                                break;
                            case 0:
                                if (sprite.isFull) {
                                    if (sprite.E[0] > 0) {
                                        if (result.isCritical) {
                                            tdmg *= 1.25f;
                                        }
                                    } else if (sprite.E[3] > 0) {
                                        tdmg *= 1.35f;
                                    }
                                }
                                break;
                            case 1:
                                // Scales with the target's cost-HP percent in steps of 8. Example:
                                // 40 at level 10 gives 5*0.032 + 1 = 1.16.
                                tdmg*=target.getCostHpPercent()/8*(0.02f+sprite.talentLevel*0.0012f)+1;
                                break;
                            case 2:
                                // Example: level 10 with speed 1000 rolls 300 + 500 + 5*160 =
                                // 1600; speed/200 is integer division.
                                if(Function.probability(sprite.talentLevel*30+500+sprite.speed.getValue()/200*(sprite.talentLevel*6+100))){
                                    hitIndex--;
                                    if(sprite.isFull){
                                        BattleSprite.SpriteBuff spriteBuff = sprite.hasBuff(93);
                                        if (spriteBuff != null) {
                                            if (spriteBuff.level.getValue() < 5) {
                                                spriteBuff.level.add(1);
                                            }
                                        } else {
                                            sprite.addBuff(93, "疾风印记", 0, 1, -1, 0, 0);
                                        }
                                    }
                                }
                                break;
                            case 3:
                                if(sprite.getHpPercent()>=60){
                                    // Talent 3 gives +10% plus 1.2% per level while the caster is
                                    // at 60% HP or more.
                                    tdmg*=sprite.talentLevel*0.012f+0.1f+1.0f;
                                }
                                break;
                            case 9:
                            case 27:
                                tdmg*=1.28f;
                                break;
                            case 10:
                                tdmg*=sprite.getCostHpPercent()/5*(0.008f+sprite.talentLevel*0.0003f)+1;
                                if(sprite.isFull&&sprite.isFight){
                                    tdmg*=1.2f;
                                }
                                break;
                            case 12:
                                // result.miss is still false at this point in a landed hit, so
                                // only the roll decides. Stacks go up to 9.
                                if(!result.miss&&Function.probability(3000+sprite.talentLevel*200)){
                                    BattleSprite.SpriteBuff spriteBuff = target.hasBuff(72);
                                    if(spriteBuff==null){
                                        target.addBuff(72,"蚀骨印记",1,1,-1,0,0);
                                    }else if(spriteBuff.level.getValue()<9){
                                        spriteBuff.level.add(1);
                                    }
                                }
                                break;
                            case 17:
                                // Example: three living enemies at level 10 give 0.08*3 + 1 =
                                // 1.24, then 1.2 more if full.
                                tdmg*=(0.05f+sprite.talentLevel*0.003f)*n+1;
                                if(sprite.isFull){
                                    tdmg*=1.2f;
                                }
                                break;
                            case 26:
                                if(sprite.isFull){
                                    if(target.getHpPercent()>=50){
                                        // Full sprites get the bonus only against targets at 50%
                                        // HP or more; others get it against any target.
                                        tdmg*=sprite.talentLevel*0.012f+1.18f;
                                    }
                                }else {
                                    tdmg*=sprite.talentLevel*0.012f+1.18f;
                                }
                                break;
                            case 6:
                                // Queues a separate fixed-damage hit, -level*10 - talentLevel*60,
                                // with delay 200. Special 4 skills also stack buff 95, worth +10%
                                // damage per level.
                                if(Function.probability(2800+sprite.talentLevel*150)){
                                    AttackResult r=new AttackResult();
                                    r.time=200;
                                    r.source=sprite;
                                    r.target=target;
                                    r.skill=new BattleSprite.Skill("天罚神雷",3);
                                    r.damage=-sprite.level.getValue()*10-sprite.talentLevel*60;
                                    attackResults.add(r);
                                    if(skill.special!=null&&skill.special.getValue()==4){
                                        BattleSprite.SpriteBuff spriteBuff = sprite.hasBuff(95);
                                        if(spriteBuff!=null){
                                            spriteBuff.level.add(1);
                                        }else {
                                            sprite.addBuff(95,"裁决",0,1,4,0,0);
                                        }
                                    }
                                }
                                break;
                            case 23:
                                if(sprite.isFull){
                                    tdmg*=1.15f;
                                }
                                break;
                            case 24:
                                if(sprite.isFull){
                                    tdmg*=sprite.getCostHpPercent()/5*0.03f+1.2f;
                                }
                                break;
                            case 25:
                                if(sprite.isFull){
                                    tdmg*=1.1f;
                                }
                                break;
                            case 33:
                                if(sprite.isFull){
                                    if(sprite.currentSpeed.getValue()>target.currentSpeed.getValue()){
                                        tdmg*=1.2f;
                                    }
                                }
                                break;
                            case 16:
                                if(target.getHpPercent()<50){
                                    tdmg*=sprite.talentLevel*0.012f+1.18f;
                                }
                                if(sprite.isFull){
                                    if(skill.e==0){
                                        if(result.isCritical){
                                            tdmg*=1.25f;
                                        }
                                    }
                                }
                                break;
                            case 34:
                                if(sprite.isFull){
                                    // Scales with the target's speed. A target at maxSpeed gives
                                    // 1.45, a target at 0 gives 1.15.
                                    tdmg*=target.currentSpeed.getValue()*0.3f/battleFiled.maxSpeed.getValue()+1.15f;
                                }
                                break;
                            case 35:
                                if(sprite.isFull){
                                    // Each burn level across the field adds 3%.
                                    tdmg*=tauQ*0.03f+1.0f;
                                }
                                break;
                            case 29:
                                // Multiplier drawn evenly from 1 + low/1000 to 1 + high/1000.
                                // Level 10 gives 1.17 to 1.32.
                                int low=sprite.talentLevel*5+120,high=sprite.talentLevel*10+220;
                                tdmg*=random.nextInt(high-low+1)*0.001f+1+low*0.001f;
                                break;
                        }
                        if (skill.special != null) {
                            if (skill.special.getValue() == 1) {
                                // Special 1 loses 10% per living enemy beyond the first: one enemy
                                // gives 1.0, three give 0.8.
                                tdmg *= (1.1f-n*0.1f);
                            }
                        }
                        // Target talents that change the hit after the caster's bonuses.
                        switch (target.talent){
                            case 15:
                                if(target.isFull){
                                    BattleSprite.SpriteBuff spriteBuff = target.hasBuff(87);
                                    // Talent 15 stores tdmg/200 as buff 87 level, for example 24
                                    // from 4800. The holder spends it at 100 in run.
                                    int p=tdmg/200;
                                    if(spriteBuff==null){
                                        target.addBuff(87,"充能",0,p,-1,0,0);
                                    }else {
                                        spriteBuff.level.add(p);
                                    }
                                }
                                break;
                            case 30:
                                // The first example is tdmg 1000 with shield 100: d 400 is cut to
                                // 300, the shield is emptied, and the hit becomes 700. The second
                                // is shield 500: the hit becomes 850, d becomes 340, the shield
                                // drops to 160, and the hit ends at 510.
                                int d=(int) (tdmg*0.4f);
                                if(d>target.energyShield.getValue()){
                                    d-=target.energyShield.getValue();
                                    target.energyShield.set(0);
                                }else {
                                    tdmg*=0.85f;
                                    d=(int) (d*0.85f);
                                    target.energyShield.add(-d);
                                }
                                tdmg-=d;
                                break;
                            case 3:
                                if(target.getHpPercent()<60){
                                    tdmg*=1-(0.1f+target.talentLevel*0.015f);
                                }
                                break;
                            case 10:
                                tdmg*=1-(target.getCostHpPercent()/5)*(0.01f+target.talentLevel*0.0004f);
                                if(target.isFull&&target.isFight){
                                    tdmg*=0.85f;
                                }
                                break;
                            case 5:
                                // Hits above 12% of max HP reflect 20% plus 1.2% per level to the
                                // caster. Smaller hits are cut by 10% plus 0.6% per level instead.
                                if (tdmg > target.maxHp.getValue() * 0.12f) {
                                    int v = (int) (tdmg * (0.2f + target.talentLevel * 0.012f));
                                    tdmg -= v;
                                    sprite.addHp(-v);
                                    sprite.addDamageText(String.valueOf(-v), 1);
                                } else {
                                    tdmg *= 0.9f - target.talentLevel * 0.006f;
                                }
                                break;
                        }
                        // Third pass over the caster's buffs, now scaling tdmg.
                        for (BattleSprite.SpriteBuff b : sprite.buffs) {
                            switch (b.id.getValue()) {
                                case 8:
                                    if (b.value.getValue() == skill.e) {
                                        if (Function.probability(b.value1.getValue())) {
                                            hitIndex--;
                                            if (sprite.talent == 2&&sprite.isFull) {
                                                BattleSprite.SpriteBuff spriteBuff = sprite.hasBuff(93);
                                                if (spriteBuff != null) {
                                                    if (spriteBuff.level.getValue() < 5) {
                                                        spriteBuff.level.add(1);
                                                    }
                                                } else {
                                                    sprite.addBuff(93, "疾风印记", 0, 1, -1, 0, 0);
                                                }
                                            }
                                        }
                                    }
                                    break;
                                case 70:
                                    tdmg *= 1 + b.level.getValue() * 0.06f;
                                    break;
                                case 10:
                                    if (b.value.getValue() == skill.e) {
                                        if (target.getHpPen() < 50) {
                                            tdmg *= 1 + b.value1.getValue() * 0.0001f;
                                        }
                                    }
                                    break;
                                case 9:
                                    if (b.value.getValue() == skill.e) {
                                        if (target.getHpPen() > 50) {
                                            tdmg *= 1 + b.value1.getValue() * 0.0001f;
                                        }
                                    }
                                    break;
                                case 7:
                                case 2:
                                    if (b.value.getValue() == skill.e) {
                                        tdmg *= 1 + b.value1.getValue() * 0.0001f;
                                    }
                                    break;
                                case 36:
                                    tdmg*=1f+b.level.getValue()*0.01f;
                                    break;
                                case 57:
                                    if(Function.probability(200*b.level.getValue())){
                                        // Buff 57 doubles the hit on a roll of 200 per level.
                                        tdmg=2*tdmg;
                                    }
                                    break;
                                case 91:
                                    tdmg*=1+0.01f*b.value.getValue();
                                    break;
                                case 56:
                                    tdmg*=(1-b.level.getValue()*0.03f);
                                    break;
                                case 95:
                                    tdmg*=1+0.1f*b.level.getValue();
                                    break;
                                case 74:
                                    if(sprite.isFull){
                                        if(b.level.getValue()>=5){
                                            tdmg*=1.3f;
                                        }
                                    }
                                    break;
                                case 84:
                                    tdmg*=1.16f+0.02f*b.level.getValue();
                                    break;
                                case 97:
                                    tdmg*=1+b.level.getValue()*0.12f;
                                    break;
                                case 59:
                                    if(Function.probability(b.level.getValue()*300)){
                                        hitIndex--;
                                        if(sprite.talent==2&&sprite.isFull){
                                            BattleSprite.SpriteBuff spriteBuff = sprite.hasBuff(93);
                                            if (spriteBuff != null) {
                                                if (spriteBuff.level.getValue() < 5) {
                                                    spriteBuff.level.add(1);
                                                }
                                            } else {
                                                sprite.addBuff(93, "疾风印记", 0, 1, -1, 0, 0);
                                            }
                                        }
                                    }
                                    break;
                            }
                        }
                        // Target buffs that cut, halve, reflect or change the sign of the hit.
                        for(BattleSprite.SpriteBuff buff1:target.buffs){
                            switch (buff1.id.getValue()){
                                case 22:
                                    if(buff1.value.getValue()==skill.e){
                                        tdmg*=1-buff1.value1.getValue()*0.0001f;
                                    }
                                    break;
                                case 23:
                                    if(buff1.value.getValue()==skill.e){
                                        if(Function.probability(buff1.value1.getValue())){
                                            // Buff 23 can make tdmg negative. The final clamp
                                            // below still records the entry as a loss of at least
                                            // one.
                                            tdmg=-tdmg;
                                        }
                                    }
                                    break;
                                case 24:
                                    if(buff1.value.getValue()==skill.e){
                                        // Buff 24 costs the caster a share of the hit, without
                                        // reducing it.
                                        int d1=(int)(tdmg*0.0001f*buff1.value1.getValue());
                                        if(d1>0){
                                            sprite.addHp(-d1);
                                        }
                                    }
                                    break;
                                case 21:
                                    if(buff1.value.getValue()==skill.e){
                                        if(Function.probability(buff1.value1.getValue())){
                                            tdmg*=0.5f;
                                        }
                                    }
                                    break;
                                case 72:
                                    if(result.isCritical){
                                        tdmg*=1+buff1.level.getValue()*0.03f;
                                    }
                                    break;
                                case 25:
                                    if(buff1.value.getValue()==skill.e){
                                        if(target.getHpPen()>=70){
                                            tdmg*=1-buff1.value1.getValue()*0.0001f;
                                        }
                                    }
                                    break;
                                case 26:
                                    if(buff1.value.getValue()==skill.e){
                                        if(target.getHpPen()<=30){
                                            tdmg*=1-buff1.value1.getValue()*0.0001f;
                                        }
                                    }
                                    break;
                                case 75:
                                    if(target.isFull&&buff1.level.getValue()>=5){
                                        tdmg*=1-0.25f;
                                    }
                                    break;
                                case 91:
                                    tdmg*=1-buff1.value1.getValue()*0.01f;
                                    break;
                                case 52:
                                    tdmg*=1+buff1.level.getValue()*0.01f;
                                    break;
                                case 51:
                                    if(result.isCritical){
                                        tdmg*=1-buff1.level.getValue()*0.03f;
                                    }
                                    break;
                                case 96:
                                    tdmg*=0.6f;
                                    break;
                            }
                        }
                        // Adds this hit's share of the flat damage, using integer division by
                        // skill.number, then the buff 79 multiplier tab.
                        tdmg = (int) ((tdmg + damage / skill.number) * tab);
                        //吸血
                        if(st>0){
                            int sa=(int) (tdmg*st);
                            if(sprite.team.getValue()==0){
                                sa=(int) (sa*(10000+battleFiled.buffs[3])*0.0001f);
                            }
                            if(sprite.team.getValue()!=0){
                                sa=(int) (sa*(10000+battleFiled.enemyBuffs[3])*0.0001f);
                            }
                            if(sa>0){
                                int salf=sprite.addHp(sa);
                                sprite.addDamageText("+"+salf,2);
                                if(sa>salf&&sprite.talent==24){
                                    tdmg+=(sa-salf)/2;
                                }
                            }
                        }
                        // Team 0 charges battleTalent[0] by the hit as a share of max HP times
                        // 160, capped at 100. A critical counts at least 12, times 1.5. Example:
                        // 5000 on 50000 gives 16, or 24 on a critical.
                        if (battleFiled.battleTalent[0] != null) {
                            if (target.team.getValue() == 0) {
                                int s = (int) Math.min(tdmg / (float) target.maxHp.getValue() * 160f, 100);
                                if (result.isCritical) {
                                    s = (int) (Math.max(s,12) * 1.5f);
                                }
                                battleFiled.battleTalent[0].add(s);
                            }
                        }
                        // Stores the hit in buff 94 value while no SpecialShield is up, ready for
                        // the special 3 conversion.
                        if(target.talent==5&&target.isFull){
                            if(target.SpecialShield.getValue()<=0){
                                BattleSprite.SpriteBuff spriteBuff = target.hasBuff(94);
                                if(spriteBuff!=null){
                                    spriteBuff.value.add(tdmg);
                                }else{
                                    target.addBuff(94,"岩甲",0,1,-1,tdmg,0);
                                }
                            }
                        }
                        if(target.talent==10&&target.isFight){
                            // fight rises by the hit's share of max HP times 5000 and is capped at
                            // 5000. It feeds the talent 10 multipliers.
                            target.fight+=(float)tdmg/target.maxHp.getValue()*5000f;
                            if(target.fight>5000){
                                target.fight=5000;
                            }
                        }
                        // Toughness divides the final hit, more so for hits that are large against
                        // max HP. Example: 5000 on 50000 with ren 1000 gives a divisor of 1.28 and
                        // -3906. The result is never above -1.
                        result.damage = (int) Math.min(-(tdmg / ((Math.min(tdmg,target.maxHp.getValue())/(float)target.maxHp.getValue())*ren*0.0008f+1+ren*0.0002f)),-1);
                    } else {
                        // A miss still queues an entry, with damage 0, so run shows the miss text.
                        result.miss = true;
                        for (BattleSprite.SpriteBuff buff : target.buffs) {
                            switch (buff.id.getValue()) {
                                case 81:
                                    // Buff 81 heals part of the missing HP on the 200000 basis for
                                    // each dodge, and counts dodges in value up to 10.
                                    int t = (int) ((target.maxHp.getValue() - target.getHp()) * 200000L / Math.max(target.maxHp.getValue(), 200000) * (0.04f + buff.level.getValue() * 0.005f));
                                    if (t > 0) {
                                        target.addHp(t);
                                        target.addDamageText("+" + t, 2);
                                    }
                                    if (buff.value.getValue() < 10) {
                                        buff.value.add(1);
                                    }
                            }
                        }
                    }
                    // Every loop pass queues one entry, whether it hit or missed.
                    attackResults.add(result);
                }
            } else {
                //治疗
                damage = baddmg + baddmg2;
                // Healing uses both base damages, scaled by the team bonus index 3 and by talents
                // 8, 13 and 33, as in the branch without magicDamage.
                damage = (int) (damage * ((10000 + (sprite.team.getValue() == 0 ? battleFiled.buffs[3] : battleFiled.enemyBuffs[3])) * 0.0001f));
                switch (sprite.talent){
                    case 8:
                    case 13:
                        damage*=1.3f+sprite.talentLevel*0.015f;
                        break;
                    case 33:
                        if(sprite.isFull){
                            damage*=1.3f;
                        }
                        break;
                }
                AttackResult result = new AttackResult();
                result.time = 200;
                result.source = sprite;
                result.target = target;
                result.skill = skill;
                //暴击判定
                if (Function.probability(getCriticalProbability(critical / 2, target.level.getValue() * 3))) {
                    // Heal criticals roll against three times the target's level using half the
                    // critical stat. The multiplier is (12000 + cdmg/2) / 10000: cdmg 2000 gives
                    // 1.3.
                    damage = (int) (damage * ((12000 + cdmg / 2) * 0.0001f));
                    result.isCritical = true;
                }
                // Stored positive and at least 1, so run treats it as healing.
                result.damage = Math.max(1, damage);
                attackResults.add(result);
            }
        }
    }
}
