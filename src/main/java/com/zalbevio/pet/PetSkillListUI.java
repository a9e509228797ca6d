/*
 * Draws a pet's five equipped-skill slots and its owned skills as circles, lets the player tap one
 * to open a dialog with the skill's data, and equips or unequips it from there. onDraw lays out
 * the circles from the view width and stores each one's centre and radius in circles, which the
 * touch listener then hit-tests, so touches only line up after a draw. Circle slots 0 to 4 mirror
 * pet.eqSkills, and slots from 5 on mirror pet.skills in list order. The view resizes itself in
 * onDraw to fit the last row of owned skills.
 */
package com.zalbevio.pet;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class PetSkillListUI extends View {

	SavePet pet;
	MainActivity self;
	Paint paint = new Paint();
	Paint textPaint = new Paint();
	/**
	 * Computed at the end of onDraw: the width is 80% of the activity width, and the height
	 * reaches down to the bottom of the last circle.
	 */
	int width, height;

	public PetSkillListUI(MainActivity self, SavePet pet) {
		super(self.getBaseContext());
		this.pet = pet;
		this.self = self;
		textPaint.setTypeface(GameData.font);
		// Sized once from the skill count at construction: five equipped slots plus one per owned
		// skill.
		circles = new Circle[this.pet.skills.size() + 5];
		for (int i = 0; i < circles.length; i++)
			circles[i] = new Circle();
		// A circle opens the dialog only if it was pressed on ACTION_DOWN and the finger is still
		// inside it on ACTION_UP; cancel or hover exit clears every pressed flag.
		setOnTouchListener((v, e) -> {
			Circle[] cs = null;
			switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				cs = circles;
				for (Circle c : cs)
					if (c.contains(e.getX(), e.getY()))
						c.isClick = true;
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_HOVER_EXIT:
				cs = circles;
				for (Circle c : cs)
					c.isClick = false;
				break;
			case MotionEvent.ACTION_UP:
				cs = circles;
				// idx follows each circle's slot as the loop walks circles in order, so it chooses
				// between eqSkills (below 5) and skills (idx minus 5).
				int idx = 0;
				for (Circle c : cs) {
					if (c.isClick && c.contains(e.getX(), e.getY()))
						if (idx <= 4 && this.pet.eqSkills[idx] == null)
							;
						else {
							ShowMenu sm = new ShowMenu(self);
							sm.show();
							sm.setDialogSizewithWidth(0.6, 0.68);
							{
								LinearLayout all = new LinearLayout(self.getBaseContext());
								all.setOrientation(LinearLayout.VERTICAL);
								{
									TextView title = new TextView(self.getBaseContext());
									all.addView(title);
									this.self.setLW(title, 0.6f, 0.08f, 0f, 0f);
									title.setBackground(GameData.getTAGDrawable(self, 0.02, 0.006, 0xFF8D6E63));
									title.setGravity(Gravity.CENTER);
									title.setTextColor(Color.BLACK);
									title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.06f * this.self.width);
									title.setTypeface(GameData.font);
									title.setText("技能数据");
								}
								if (idx > 4) {
									// Sets the skill's pet back-reference so that its equipment
									// bonus is included in the values PetSkillUI shows.
									this.pet.skills.get(idx - 5).pet = this.pet;
								} else {
									this.pet.eqSkills[idx].pet = this.pet;
								}

								PetSkill skill = null;
								if (idx < 5) {
									skill = this.pet.eqSkills[idx];
								} else {
									skill = this.pet.skills.get(idx - 5);
								}
								PetSkillUI psu = new PetSkillUI(this.self, skill);
								all.addView(psu);
								this.self.setLW(psu, 0.6f, 0.52f, 0f, 0f);
								{
									LinearLayout btns = new LinearLayout(self.getBaseContext());
									all.addView(btns);
									Drawable btnDraw = GameData.getTAGDrawable(self, 0.015, 0.006, 0xFF8D6E63);
									{
										TextView te = new TextView(self.getBaseContext());
										btns.addView(te);
										this.self.setLW(te, 0.2f, 0.05f, 0.02f, 0.01f);
										te.setTypeface(GameData.font);
										te.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.036f * this.self.width);
										te.setTextColor(Color.BLACK);
										te.setGravity(Gravity.CENTER);
										te.setBackground(btnDraw);
										// Equipped slots offer unequip and owned skills offer
										// equip; the click handler below picks its branch from
										// this label text.
										te.setText(idx < 5 ? "卸下" : "装备");
										te.setOnTouchListener(new ButtonOnTouch());
										int finalIdx = idx;
										te.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View p1) {
												if (te.getText().toString().equals("卸下")) {
													pet.eqSkills[finalIdx] = null;
													invalidate();
													sm.dialog.dismiss();
													Toast.makeText(self, "技能已卸下", Toast.LENGTH_SHORT).show();
												} else {
													// Equipping refuses a skill that is already
													// equipped; otherwise it puts the skill in the first
													// empty equipped slot. If all five slots are filled,
													// it reports that the bar is full and the dialog
													// stays open.
													boolean hasEqual = pet.hasEqSkill(pet.skills.get(finalIdx - 5));
													if (!hasEqual) {
														for (int i = 0; i < pet.eqSkills.length; i++) {
															if (pet.eqSkills[i] == null) {
																pet.eqSkills[i] = pet.skills.get(finalIdx - 5);
																Toast.makeText(self, "装备成功", Toast.LENGTH_SHORT)
																		.show();
																invalidate();
																sm.dialog.dismiss();
																return;
															}
														}
														Toast.makeText(self, "装备栏已满", Toast.LENGTH_SHORT).show();
													} else {
														Toast.makeText(self, "已装备该技能", Toast.LENGTH_SHORT).show();
													}
												}
											}
										});
									}
									{
										TextView te = new TextView(self.getBaseContext());
										btns.addView(te);
										this.self.setLW(te, 0.2f, 0.05f, 0.16f, 0.01f);
										te.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.036f * this.self.width);
										te.setTypeface(GameData.font);
										te.setTextColor(Color.BLACK);
										te.setBackground(btnDraw);
										te.setGravity(Gravity.CENTER);
										te.setText("关闭");
										te.setOnTouchListener(new ButtonOnTouch());
										te.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View p1) {
												sm.dialog.dismiss();
											}
										});
									}
								}
								sm.dialog.setContentView(all);
							}
						}
					// Every circle's pressed flag is reset on release, whether or not it opened a
					// dialog.
					c.isClick = false;
					idx++;
				}
				// 判定是否气泡被点击/////
				break;
			}
			// Redraws after any touch event so the pressed outline appears or clears.
			invalidate();
			return true;
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
	}

	private void drawText(Canvas canvas, float x, float y, String text, int color) {
		Function.drawOutlineText(canvas, textPaint, text, x, y, color);
	}

	static class Circle {
		float x, y, radius;
		boolean isClick = false;

		public boolean contains(float x1, float y1) {
			// Only points strictly inside the radius count; a point exactly on the edge does not.
			return radius > Math.sqrt((x - x1) * (x - x1) + (y - y1) * (y - y1));
		}
	}

	public void drawSkillText(Canvas canvas, float x, float y, PetSkill skill) {
		String name = GameData.skills[skill.id.getValue()].name;
		// Names under four characters sit on one line with size 0.1 × width ÷ length. Four or five
		// characters split after the second character onto two lines, and six or more split after
		// the third. For a four-character name the size is width × 0.05, and the second line sits
		// 1.2 sizes below the first. Text colour comes from abilityColor at quality plus one.
		if (name.length() < 4) {
			float s = self.width * 0.1f / name.length();
			textPaint.setTextSize(s);
			float tx = x - textPaint.measureText(name) / 2;
			float ty = y + 0.35f * s;
			drawText(canvas, tx, ty, name, GameData.abilityColor[skill.quality.getValue() + 1]);
		} else if (name.length() < 6) {
			float s = self.width * 0.1f / (name.length() == 4 ? 2 : 3);
			textPaint.setTextSize(s);
			float tx = x - textPaint.measureText(name.substring(0, 2)) / 2;
			float ty = y - 0.25f * s;
			drawText(canvas, tx, ty, name.substring(0, 2), GameData.abilityColor[skill.quality.getValue() + 1]);
			tx = x - textPaint.measureText(name.substring(2)) / 2;
			ty = ty + 1.2f * s;
			drawText(canvas, tx, ty, name.substring(2), GameData.abilityColor[skill.quality.getValue() + 1]);
		} else {
			float s = self.width * 0.1f / (name.length() == 6 ? 3 : 4);
			textPaint.setTextSize(s);
			float tx = x - textPaint.measureText(name.substring(0, 3)) / 2;
			float ty = y - 0.25f * s;
			drawText(canvas, tx, ty, name.substring(0, 3), GameData.abilityColor[skill.quality.getValue() + 1]);
			tx = x - textPaint.measureText(name.substring(3)) / 2;
			ty = ty + 1.2f * s;
			drawText(canvas, tx, ty, name.substring(3), GameData.abilityColor[skill.quality.getValue() + 1]);
		}
	}

	Circle[] circles;
	float radius;

	public void drawSkillBack(Canvas canvas, int idx, float x, float y, PetSkill eqSkill) {
		// Records where this circle is drawn so the touch listener's hit tests match; y is the
		// circle's top edge and the centre is one radius below it.
		circles[idx].x = x;
		circles[idx].y = radius + y;
		circles[idx].radius = radius;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xFFC6C6C6);
		canvas.drawCircle(x, y + radius, radius, paint);
		paint.setStyle(Paint.Style.STROKE);
		// A pressed circle gets a half-transparent outline.
		paint.setColor(circles[idx].isClick ? Color.argb(128, 0, 0, 0) : Color.BLACK);
		paint.setStrokeWidth(self.width * 0.005f);
		canvas.drawCircle(x, y + radius, radius, paint);
		if (eqSkill != null) {
			drawSkillText(canvas, x, y + radius, eqSkill);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		radius = 0.09f * getWidth();
		Function.drawTagBar(self, canvas, paint, 0.2f, 0.05f, 0.02f, 0.01f, "装备技能");
		// Five circles of diameter 0.18 width take 0.9 width, and six gaps of step share the
		// remaining 0.1 width, so a row spans the full width.
		float step = 0.1f * getWidth() / 6;
		float y = 0.09f * getWidth();
		for (int i = 0; i < 5; i++) {
			// Each centre is one gap plus one radius from the left, then one diameter plus one gap
			// further per slot: slot 2 is at 3 × step + 5 × radius.
			drawSkillBack(canvas, i, step + i * (2 * radius + step) + radius, y, pet.eqSkills[i]);
		}
		y = 0.23f * self.width;
		Function.drawTagBar(self, canvas, paint, 0.2f, 0.05f, 0.02f, 0.24f, "已有技能");
		for (int i = 0; i < pet.skills.size(); i++) {
			// Owned skills wrap in rows of five: the eighth skill (i = 7) goes in column 2 of row
			// 1, one diameter plus a gap below row 0.
			int x = i % 5;
			int iy = i / 5;
			y = 0.23f * self.width + iy * (step + 2 * radius) + radius + step;
			drawSkillBack(canvas, 5 + i, step + x * (step + radius * 2) + radius, y, pet.skills.get(i));
		}
		width = (int) (self.width * 0.8f);
		// y holds the top edge of the last row drawn, or the section start if there are no owned
		// skills, so adding one diameter reaches the bottom.
		height = (int) (y + 2f * radius);
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.width = width;
		lp.height = height;
		setLayoutParams(lp);
		setMeasuredDimension(width, height);
	}
}
