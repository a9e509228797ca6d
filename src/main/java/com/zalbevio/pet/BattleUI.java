package com.zalbevio.pet;

import android.view.View;

public class BattleUI extends View {
    BattleFiled battleFiled;
    SkillShow skillShow;
    BattleSprite currentSprite;
    int skillShowTime;
    boolean skillOpen;
    boolean isSelect;

    BattleUI(MainActivity self, BattleFiled battleFiled) {
        super(self.getBaseContext());
        this.battleFiled = battleFiled;
    }

    static class SkillShow {
        BattleSprite sprite;
        BattleSprite.Skill skill;
        BattleSprite target;

        SkillShow(BattleSprite sprite, BattleSprite.Skill skill, BattleSprite target) {
            this.sprite = sprite;
            this.skill = skill;
            this.target = target;
        }
    }
}
