/*
 * Formats a Buff's fields, one per line, as the text of a 0.6 x 0.6 ToastDialog.
 */
package com.zalbevio.pet;

/**
 * A skill's buff: its name as the title, then its level, rounds, chance, side and, when
 * Function.getBuffInfo knows the buff, what it does.
 */
public class BuffInfoDialog extends ToastDialog {
    BuffInfoDialog(MainActivity self, Buff buff) {
        // A type of 0 shows as 增益 and any other type as 减益. When getBuffInfo returns null, the
        // effect reads 无.
        super(self, 0.6f, 0.6f, 0.08f, buff.name, "等级：Lv" + buff.level.getValue()
                + "\n持续：" + (buff.round.getValue() == -1 ? "整场战斗" : buff.round.getValue() + "回合")
                + "\n概率：" + buff.probability.getValue() + "%"
                + "\n类型：" + (buff.type.getValue() == 0 ? "增益" : "减益")
                + "\n效果：" + (Function.getBuffInfo(buff.id.getValue(), buff.level.getValue()) == null ? "无" : Function.getBuffInfo(buff.id.getValue(), buff.level.getValue())), null);
    }
}
