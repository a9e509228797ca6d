/*
 * Builds and shows the trial panel each time the view it listens to is clicked. The panel has a
 * title bar, one row each for the save's current and highest floor, and a row of two buttons. The
 * first button picks the enemy group for the current floor from GameData.teams, closes the panel
 * and opens a battle at that floor. The second button only closes the panel. Every click builds a
 * new layout from scratch. show() and sizing run first, and setContentView attaches the layout
 * last.
 */
package com.zalbevio.pet;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 试炼: the current and the highest floor, and 挑战, which fights the current floor. Building it
 * shows nothing; each click opens the panel.
 */
public class TownDialog extends ShowMenu implements View.OnClickListener {
    TownDialog(MainActivity self) {
        super(self);
    }

    @Override
    public void onClick(View v) {
        show();
        setDialogSizewithWidth(0.6, 0.34);
        LinearLayout layout = new LinearLayout(self.getBaseContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = Function.getDialogBar(self, "试炼");
        layout.addView(title);
        self.setLW(title, 0.6f, 0.08f, 0, 0);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, self.width * 0.05f);
        // The values are read once, when the panel opens, so the rows keep these numbers while it
        // stays open.
        String[] texts = {"当前层数：" + GameData.playerSave.currentLevel.getValue(), "最高层数：" + GameData.playerSave.maxLevel.getValue()};
        for (String text : texts) {
            TextView textView = new TextView(self.getBaseContext());
            layout.addView(textView);
            self.setLW(textView, 0.56f, 0.05f, 0.04f, 0.02f);
            textView.setTextColor(Color.BLACK);
            textView.setTypeface(GameData.font);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, self.width * 0.035f);
            textView.setText(text);
        }
        LinearLayout buttons = new LinearLayout(self.getBaseContext());
        layout.addView(buttons);
        self.setLW(buttons, 0.6f, 0.06f, 0, 0.04f);
        String[] labels = {"挑战", "关闭"};
        // Index 0 is the fight button and index 1 the close button; the listeners below find them
        // by these child positions.
        for (int i = 0; i < labels.length; i++) {
            TextView button = Function.getDialogBar(self, labels[i]);
            buttons.addView(button);
            self.setLW(button, 0.16f, 0.06f, i == 0 ? 0.08f : 0.12f, 0);
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, self.width * 0.035f);
            button.setOnTouchListener(new ButtonOnTouch());
        }
        buttons.getChildAt(0).setOnClickListener(view -> {
            // The rows of team group floor % groups, at most five, as level-99 pets with their
            // listed skills; BattleFiled scales them by the floor.
            int floor = GameData.playerSave.currentLevel.getValue();
            int groups = 0;
            // groups ends one above the highest type value, so types 0 to 3 give 4 groups. Floors
            // then cycle through them: floors 0, 4 and 8 all fight group 0, and floor 5 fights
            // group 1.
            for (team t : GameData.teams) groups = Math.max(groups, t.type.getValue() + 1);
            ArrayList<SavePet> enemies = new ArrayList<>();
            // Teams are taken in table order, and the size check keeps only the first five that
            // match. Rows past the fifth in the same group never appear.
            for (team t : GameData.teams)
                if (t.type.getValue() == floor % groups && enemies.size() < 5)
                    enemies.add(new SavePet(t.id.getValue(), 1, 10, t.skill));
            // The panel is closed before the battle opens. This listener never changes
            // currentLevel itself.
            dialog.dismiss();
            new BattleFiled(self, enemies.toArray(new SavePet[0]), floor).battleUI.show();
        });
        buttons.getChildAt(1).setOnClickListener(view -> dialog.dismiss());
        dialog.setContentView(layout);
    }
}
