/*
 * Draws a pet's attribute sheet on a canvas and turns taps on it into dialogs and item use. onDraw
 * lays out the name, grade, trait, level bar, ability bars, element values, talents and passive
 * texts, and on the way it records the hit rectangles for the trait, the talents and the use
 * button. The touch listener reads those rectangles, so hit tests follow the last drawn frame. A
 * tap counts only when both the down and the up event fall in the same rectangle. The use button
 * opens a filtered item list whose handlers change the pet and the player save, save through the
 * activity, refilter the list and redraw both views.
 */
package com.zalbevio.pet;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class PetAttributeUI extends View{

	SavePet pet;
	Paint paint=new Paint();
	Paint textPaint=new Paint();
	RectF expRect=new RectF();
	/**
	 * One rectangle per ability row, given new coordinates on each draw; allocated in the
	 * constructor so onDraw can write into them.
	 */
	RectF[] abilityBarRect=new RectF[5];
	MainActivity self;
	RectF traitRect=new RectF();
	/**
	 * Element labels; index i pairs with colors[i] and with entry i of pet.getE() when drawn.
	 */
	String[] eNames={"金","木","水","火","土"};
	RectF useRect=new RectF();
	/**
	 * Press flag set on ACTION_DOWN inside useRect, read and cleared on ACTION_UP, and cleared on
	 * cancel; it also selects the pressed look of the use button in onDraw.
	 */
	boolean useTouch;
	/**
	 * Sized by update() to pet.talent.length; entries get coordinates only in onDraw, so before
	 * the first draw they stay empty and match no touch.
	 */
	RectF[] talentRect;
	boolean[] talentClick;
	boolean traitClick;
	int[] colors={Color.YELLOW,Color.GREEN,Color.CYAN,Color.RED,0xffb87333};
	public PetAttributeUI(MainActivity context, SavePet pet) {
		super(context.getBaseContext());
		this.pet=pet;
		self=context;
		for(int i=0;i<abilityBarRect.length;i++){
			abilityBarRect[i]=new RectF();
		}
		// update() must run before the listener can index talentClick and talentRect; if
		// pet.talent is null both arrays stay null, and the null checks in the listener then skip
		// talents.
		update();
		setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						// ACTION_DOWN only records which targets the finger went down on; nothing
						// opens until ACTION_UP confirms that the release is still inside the same
						// target.
						if( talentRect!=null){
						for(int i=0;i<talentRect.length;i++){
							if(talentRect[i]!=null)
							{
							if(talentRect[i].contains(event.getX(),event.getY()))
							{
								talentClick[i]=true;
							}
							}
						}
						}
						if(traitRect.contains(event.getX(),event.getY()))
						{
							traitClick=true;
						}
						if(useRect.contains(event.getX(),event.getY()))
						{
							useTouch=true;
						}
						break;
					case MotionEvent.ACTION_UP:
						if(talentClick!=null){
						for(int i=0;i<talentClick.length;i++){
							// talentClick[i] becomes true only when talentRect[i] was non-null at
							// the press, so the short-circuit keeps this contains call off a null
							// entry. Each flag is reset whether or not its dialog opened.
							if(talentClick[i]&&talentRect[i].contains(event.getX(),event.getY()))
							{
								// The dialog text comes from GameData.talents, indexed by the
								// value stored in talent slot i.
								new ToastDialog(self,0.6f,0.5f,0.1f,"天赋介绍",GameData.talents[pet.talent[i].getValue()].info,null).show();
							}
							talentClick[i]=false;
						}
						}
						if(traitClick)
						{
							if(traitRect.contains(event.getX(),event.getY()))
							{
								new ToastDialog(self,0.4f,0.3f,0.1f,"性格介绍",pet.getTraitText(),null).show();
							}
							traitClick=false;
						}
						if(useTouch)
						{
							if(useRect.contains(event.getX(),event.getY()))
							{
								// Builds the item dialog as a vertical layout with a title above a
								// scroll view, which the item list below fills.
								final ShowMenu use=new ShowMenu(self);
								use.show();
								use.setDialogSizewithWidth(0.8,0.4);
								LinearLayout layout1=new LinearLayout(self.getBaseContext());
								layout1.setOrientation(LinearLayout.VERTICAL);
								TextView title=new TextView(self.getBaseContext());
								layout1.addView(title);
								self.setLW(title,0.8f,0.08f,0,0);
								title.setTextColor(Color.BLACK);
								title.setGravity(Gravity.CENTER);
								title.setTypeface(GameData.font);
								title.setBackground(GameData.getTAGDrawable(self,0.02f,0.004f,0xff8d6e63));
								title.setTextSize(TypedValue.COMPLEX_UNIT_PX,self.width*0.04f);
								title.setText("物品使用");
								ScrollView scroll=new ScrollView(self.getBaseContext());
								layout1.addView(scroll);
								// The click callback runs for each tapped item and receives the
								// list itself as view; the filter applied at the end of this block
								// decides which items appear.
								final ItemListUI use2=new ItemListUI(self,4,5,5,self.width*0.18f,self.width*0.016f,scroll,GameData.playerSave.items,new ItemClick(){
										@Override
										public void onClick(View view, SaveItem item)
										{
											// Ids below 323 are taken from the save before the
											// switch without checking the result. A case that
											// cannot apply puts one back with addItem and clears
											// used, so the net count stays the same.
											if(item.id.getValue() < 323){
												GameData.playerSave.costItem(item.id.getValue(), 1);
												boolean used=true;
												switch(item.id.getValue())
												{
													// Ids 232 to 235 add 1000, 5000, 25000 and 125000
													// experience, five times more at each step, only
													// while the stored level is below 99. At 99, which
													// displays as Lv100, the item is returned and a
													// toast reports full level.
													case 232:
														{
															if(pet.level.getValue() < 99){
																pet.addExp(1000, self);
															}
															else{
															GameData.playerSave.addItem(232, 1);
															used=false;
															Toast.makeText(self,"宠物已满级", Toast.LENGTH_SHORT).show();
															}
														}
														break;
													case 233:
														{
														if(pet.level.getValue() < 99){
														pet.addExp(5000, self);
														}
														else{
														GameData.playerSave.addItem(233, 1);
														used=false;
														Toast.makeText(self,"宠物已满级", Toast.LENGTH_SHORT).show();
														}
														}
														break;
													case 234:
														{
														if(pet.level.getValue() < 99){
														pet.addExp(25000, self);
														}
														else{
														GameData.playerSave.addItem(234, 1);
														used=false;
														Toast.makeText(self,"宠物已满级", Toast.LENGTH_SHORT).show();
														}
														}
														break;
													case 235:
														{
														if(pet.level.getValue() < 99){
														pet.addExp(125000, self);
														}
														else{
														GameData.playerSave.addItem(235, 1);
														used=false;
														Toast.makeText(self,"宠物已满级", Toast.LENGTH_SHORT).show();
														}
														}
														break;
													case 305:
														{
														// getLevelUpSkill gives the skill to raise, or null
														// when none can rise, in which case the item is
														// returned.
														PetSkill targetSkill=pet.getLevelUpSkill();
														if(targetSkill != null){
														targetSkill.quality.add(1);
														// Equipped skills that are separate objects with the
														// same id get the same +1, so those copies keep the
														// target's quality; the identity check stops the
														// target itself from being raised twice.
														for(PetSkill ps:pet.eqSkills){
														if(ps!=null&&ps!=targetSkill&&ps.id.getValue()==targetSkill.id.getValue())
														{
														ps.quality.add(1);
														}
														}
														new ToastDialog(self,0.4f,0.6f,0.08f,"提示",pet.getName()+"的技能"+targetSkill.getName()+"品质提升了一级",null).show();
														}
														else{
														GameData.playerSave.addItem(305, 1);
														used=false;
														Toast.makeText(self,"宠物当前技能品质已完美", Toast.LENGTH_SHORT).show();
														}
														}
														break;
														
												}
												// Saves after every branch, returns included, and
												// shows the success toast only if used stayed true.
												self.save();
												if(used)Toast.makeText(self,"使用成功", Toast.LENGTH_SHORT).show();
												((ItemListUI)view).update(new ItemSelect(){
														@Override
														public boolean select(SaveItem item)
														{
															return (item.id.getValue()>=232&&item.id.getValue()<=235)||item.id.getValue()==305||item.id.getValue()==323||item.id.getValue()==327;
														}

													});

												view.invalidate();
												// v is this attribute view, captured from onTouch,
												// so its level bar and values redraw after the
												// change.
												v.invalidate();
											}else{
												// Ids 323 and 327 are not taken up front; each takes
												// the item only after its own checks pass, so
												// backing out or failing leaves the count unchanged.
												switch(item.id.getValue()){
													case 323:{
																final ShowMenu menu1=new ShowMenu(self);
																menu1.show();
																menu1.setDialogSizewithWidth(0.8,0.6);
																LinearLayout layout=new LinearLayout(self.getBaseContext());
																layout.setOrientation(LinearLayout.VERTICAL);
																final TextView title2=new TextView(self.getBaseContext());
																layout.addView(title2);
																self.setLW(title2,0.8f,0.08f,0,0);
																title2.setBackground(GameData.getTAGDrawable(self,0.02f,0.004f,0xff8d6e63));
																title2.setGravity(Gravity.CENTER);
																title2.setTypeface(GameData.font);
																title2.setTextColor(Color.BLACK);
																title2.setTextSize(TypedValue.COMPLEX_UNIT_PX,self.width*0.04f);
																title2.setText("选择技能");
																ScrollView scroll2=new ScrollView(self.getBaseContext());
																layout.addView(scroll2);
																self.setLW(scroll2,0.8f,0.44f,0,0);
																// Candidates are non-boss skills whose point value
																// is exactly 125 and whose element has a positive
																// value on the pet. Each is wrapped in a new
																// PetSkill for this pet with 3 as the second
																// argument. An empty list still opens the dialog.
																ArrayList<PetSkill> skills=new ArrayList<PetSkill>();
																for(Skill s:GameData.skills)
																{
																	if(!s.isBoss&&s.point.getValue()==125&&pet.E[s.e.getValue()].getValue() > 0)
																	{
																		skills.add(new PetSkill(s.id.getValue(),3,pet));
																	}
																}
																final SelectSkillUI selectSkill=new SelectSkillUI(self,skills);
																scroll2.addView(selectSkill);
																LinearLayout layout2=new LinearLayout(self.getBaseContext());
																layout.addView(layout2);
																TextView predict=new TextView(self.getBaseContext());
																layout2.addView(predict);
																self.setLW(predict,0.24f,0.06f,0.02f,0.01f);
																predict.setGravity(Gravity.CENTER);
																predict.setTypeface(GameData.font);
																predict.setTextColor(Color.BLACK);
																predict.setBackground(GameData.getTAGDrawable(self,0.02f,0.004f,0xff8d6e63));
																predict.setTextSize(TypedValue.COMPLEX_UNIT_PX,self.width*0.04f);
																predict.setText("技能预览");
																predict.setOnTouchListener(new ButtonOnTouch());
																// The preview button opens a panel with the selected
																// skill's data, or a prompt when nothing is
																// selected.
																predict.setOnClickListener(new OnClickListener(){
																		@Override
																		public void onClick(View p1)
																		{
																			PetSkill skill1=selectSkill.getSelectSkill();
																			if(skill1!=null){
																				final ShowMenu showData=new ShowMenu(self);
																				showData.show();
																				showData.setDialogSizewithWidth(0.6,0.6);
																				LinearLayout layout3=new LinearLayout(self.getBaseContext());
																				layout3.setOrientation(LinearLayout.VERTICAL);
																				TextView title3=new TextView(self.getBaseContext());
																				layout3.addView(title3);
																				self.setLW(title3,0.6f,0.08f,0,0);
																				title3.setBackground(GameData.getTAGDrawable(self,0.02,0.006,0xff8d6e63));
																				title3.setGravity(Gravity.CENTER);
																				title3.setTextColor(Color.BLACK);
																				title3.setTextSize(TypedValue.COMPLEX_UNIT_PX,self.width*0.06f);
																				title3.setTypeface(GameData.font);
																				title3.setText("技能数据");
																				PetSkillUI skillData=new PetSkillUI(self,skill1);
																				layout3.addView(skillData);
																				self.setLW(skillData,0.6f,0.52f,0,0);
																				showData.dialog.setContentView(layout3);
																			}else{
																				new ToastDialog(self,0.4f,0.6f,0.08f,"提示","请先选择技能",null).show();
																			}
																		}
																	});
																TextView study=new TextView(self.getBaseContext());
																layout2.addView(study);
																self.setLW(study,0.24f,0.06f,0.28f,0.01f);
																study.setGravity(Gravity.CENTER);
																study.setTypeface(GameData.font);
																study.setTextColor(Color.BLACK);
																study.setBackground(GameData.getTAGDrawable(self,0.02f,0.004f,0xff8d6e63));
																study.setTextSize(TypedValue.COMPLEX_UNIT_PX,self.width*0.04f);
																study.setText("确定选择");
																study.setOnTouchListener(new ButtonOnTouch());
																study.setOnClickListener(new OnClickListener(){

																		@Override
																		public void onClick(View p1)
																		{
																			PetSkill skill2=selectSkill.getSelectSkill();
																			if(skill2!=null){
																				// Checks in order that a skill is selected, that the
																				// pet lacks it, and that one item can be taken. Only
																				// then is the skill added, the save written and the
																				// chooser closed. costItem's boolean result gates
																				// learning, so a stack spent elsewhere in the
																				// meantime shows the not-found message instead.
																				if(!pet.hasSkill(skill2.id.getValue()))
																				{
																					if(GameData.playerSave.costItem(item.id.getValue(),1))
																					{
																						pet.skills.add(skill2);
																						self.save();
																						menu1.dialog.dismiss();
																						new ToastDialog(self,0.4f,0.6f,0.08f,"提示","技能学习成功！",null).show();
																					}
																					else{
																						new ToastDialog(self,0.4f,0.6f,0.08f,"提示","该物品不存在",null).show();
																					}
																				}
																				else{
																					new ToastDialog(self,0.4f,0.6f,0.08f,"提示","已习得此技能",null).show();
																				}
																			}else{
																				new ToastDialog(self,0.4f,0.6f,0.08f,"提示","请先选择技能",null).show();
																			}
																		}
																	});
																menu1.dialog.setContentView(layout);
															}
														break;
													case 327:
													{
														// Needs a stored level of 99 or more (shown as
														// Lv100) and special below 15. special is then set
														// straight to 15, which displays as Lv16 because the
														// text adds one. Otherwise only a message appears,
														// and a failed costItem shows nothing.
														if(pet.level.getValue() >= 99)
														{
															if(pet.special.getValue() < 15)
															{
																if(GameData.playerSave.costItem(item.id.getValue(), 1))
																{
																	pet.special.set(15);
																	self.save();
																	new ToastDialog(self,0.4f,0.6f,0.08f,"提示",pet.getName()+"的被动特质等级提升至16级！",null).show();
																}
															}else{
																new ToastDialog(self,0.4f,0.6f,0.08f,"提示","该宠物被动特质等级已高于或等于16级，无法继续提升！",null).show();
															}
														}else{
																new ToastDialog(self,0.4f,0.6f,0.08f,"提示","宠物等级达到100级后方可使用",null).show();											
														}
													}
													break;
												}
												((ItemListUI)view).update(new ItemSelect(){
														@Override
														public boolean select(SaveItem item)
														{
															return (item.id.getValue()>=232&&item.id.getValue()<=235)||item.id.getValue()==305||item.id.getValue()==323||item.id.getValue()==327;
														}
													});
												view.invalidate();
												v.invalidate();
											}
										}
									});
								// Initial filter: only ids 232 to 235, 305, 323 and 327 are
								// listed.
								use2.update(new ItemSelect(){
										@Override
										public boolean select(SaveItem item)
										{
											return (item.id.getValue()>=232&&item.id.getValue()<=235)||item.id.getValue()==305||item.id.getValue()==323||item.id.getValue()==327;
										}
									});
								use.dialog.setContentView(layout1);
							}
							// Cleared whether or not the release landed on the button, so dragging
							// off the button drops the press.
							useTouch=false;
						}
						break;
					// ACTION_CANCEL has no break and falls into the hover-exit case, so both
					// events clear all press flags.
					case MotionEvent.ACTION_CANCEL:
						
					case MotionEvent.ACTION_HOVER_EXIT:
						if(talentClick!=null){
						for(int i=0;i<talentClick.length;i++){
							talentClick[i]=false;
						}
						}
						useTouch=false;
						traitClick=false;
						break;
				}
				// Redraws after each event so that the use button's pressed look, passed to
				// drawTagBar, follows useTouch.
				invalidate();
				// Returning true keeps this view receiving the rest of the gesture, which the
				// ACTION_UP handling depends on.
				return true;
			}
		});
	}
	/**
	 * Reallocates talentRect and talentClick with one slot per talent entry, which drops any press
	 * in progress. When pet.talent is null it does nothing and leaves the old arrays in place.
	 */
	public void update(){
		if(pet.talent != null){
		talentRect=new RectF[pet.talent.length];
		talentClick=new boolean[talentRect.length];
		for(int i=0;i<talentRect.length;i++){
			talentRect[i]=new RectF();
		}
	}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Margins and most vertical positions below are fractions of self.width, the activity's
		// width field, rather than of this view's own size.
		float startX=getWidth()*0.02f;
		float startY=getWidth()*0.01f;
		int level=pet.getAbilityLevel();
		textPaint.setStyle(Paint.Style.FILL);
		//--------------------标题部分--------------///
		textPaint.setTypeface(GameData.font);
		textPaint.setColor(GameData.abilityColor[level]);
		// The text size is reset here on each frame because the passive section at the bottom
		// shrinks it to 0.028 of the width.
		textPaint.setTextSize(getWidth()*0.04f);
		// Highlighted labels are drawn twice at the same spot, first filled in their color and
		// then stroked in black to outline them; the stroke width is 4.5% of the text size.
		canvas.drawText(GameData.pets[pet.id.getValue()].name,startX,startY+textPaint.getTextSize(),textPaint);
		textPaint.setStyle(Paint.Style.STROKE);
		textPaint.setColor(Color.BLACK);
		textPaint.setStrokeWidth(textPaint.getTextSize()*0.045f);
		canvas.drawText(GameData.pets[pet.id.getValue()].name,startX,startY+textPaint.getTextSize(),textPaint);
		textPaint.setStyle(Paint.Style.FILL);	
		startY+=textPaint.getTextSize()*1.1f;
		canvas.drawText("资质评测：",startX,startY+textPaint.getTextSize(),textPaint);
		textPaint.setColor(GameData.abilityColor[level]);
		canvas.drawText(GameData.abilityText[level],startX+textPaint.getTextSize()*5,startY+textPaint.getTextSize(),textPaint);
		textPaint.setStyle(Paint.Style.STROKE);
		textPaint.setColor(Color.BLACK);
		canvas.drawText(GameData.abilityText[level],startX+textPaint.getTextSize()*5,startY+textPaint.getTextSize(),textPaint);
		textPaint.setStyle(Paint.Style.FILL);
		canvas.drawText("[完美度："+pet.getPerfect()+"%]",startX+textPaint.getTextSize()*8,startY+textPaint.getTextSize(),textPaint);
		// The trait label sits five text sizes plus a margin in from the right edge, and the trait
		// value starts three text sizes after it.
		startX=getWidth()-textPaint.getTextSize()*5-self.width*0.02f;
		canvas.drawText("性格：", startX,startY+textPaint.getTextSize(),textPaint);
		textPaint.setStyle(Paint.Style.STROKE);
		textPaint.setColor(Function.petTraitColors[pet.trait.getValue()]);
		startX+=textPaint.getTextSize()*3;
		canvas.drawText(Function.petTraitTexts[pet.trait.getValue()], startX,startY+textPaint.getTextSize(),textPaint);
		textPaint.setColor(0x80000000);
		canvas.drawText(Function.petTraitTexts[pet.trait.getValue()], startX,startY+textPaint.getTextSize(),textPaint);
		textPaint.setColor(Color.BLACK);
		textPaint.setStyle(Paint.Style.FILL);
		// The trait hit box runs from the start of the trait value to the right margin and one
		// text size down from the row top, not from the baseline.
		traitRect.top=startY;
		traitRect.left=startX;
		traitRect.right=getWidth()-self.width*0.02f;
		traitRect.bottom=startY+textPaint.getTextSize();
		
		startY+=textPaint.getTextSize()*1.1f;
		startX=self.width*0.02f;
		// The level is stored from zero: a stored 0 displays as Lv1.
		String expInfo="魂兽等级：Lv"+(pet.level.getValue()+1);
		expRect.left=self.width*0.03f+textPaint.measureText(expInfo);
		expRect.right=getWidth()-self.width*0.2f;
		expRect.top=startY+self.width*0.008f;
		expRect.bottom=expRect.top+self.width*0.03f;
		// Past the last index of petMaxExp there is no entry to divide by, so the bar is skipped
		// and a full-level tag is appended. Otherwise the fill is exp over petMaxExp[level], so
		// 300 of 1200 fills a quarter.
		if(pet.level.getValue() > GameData.petMaxExp.length-1){
			expInfo+="[已满级]";
		}else{
			Function.DrawBar(canvas,paint,0xff000000,0xffffff00,expRect,self.width*0.005f,(float)pet.exp.getValue()/GameData.petMaxExp[pet.level.getValue()]);
		}
		// useRect uses the same left and top as the tag bar drawn next and is 0.16 by 0.05 of
		// self.width, the same sizes passed to that bar, so taps hit the drawn button.
		useRect.left=getWidth()-self.width*0.18f;
		useRect.top=startY+self.width*0.008f;
		useRect.right=getWidth()-self.width*0.02f;
		useRect.bottom=useRect.top+self.width*0.05f;
		Function.drawTagBar(self,canvas,paint,0.16f,0.05f,(getWidth()-self.width*0.18f)/self.width,expRect.top/self.width,"使用",useTouch);
		canvas.drawText(expInfo,startX,startY+textPaint.getTextSize(),textPaint);
		Function.drawTagBar(self,canvas,paint,0.2f,0.05f,0.02f,0.13f,"魂兽资质");
		startY+=self.width*0.12f;
		// Each ability row fills its bar with the ability value over 1000, so 650 fills 65%. Rows
		// step down by 0.055 of the width and bars are 0.04 tall.
		canvas.drawText("体质",startX,startY+textPaint.getTextSize(),textPaint);
		abilityBarRect[0].left=startX+textPaint.getTextSize()*2+self.width*0.01f;
		abilityBarRect[0].top=startY;
		abilityBarRect[0].right=abilityBarRect[0].left+self.width*0.68f;
		abilityBarRect[0].bottom=abilityBarRect[0].top+self.width*0.04f;
		Function.DrawBar(canvas, paint,Color.BLACK,Color.GREEN, abilityBarRect[0],self.width*0.005f,(float)pet.ability[0].getValue()/1000);
		startY+=self.width*0.055f;
		canvas.drawText("力量",startX,startY+textPaint.getTextSize(),textPaint);
		abilityBarRect[1].left=startX+textPaint.getTextSize()*2+self.width*0.01f;
		abilityBarRect[1].top=startY;
		abilityBarRect[1].right=abilityBarRect[1].left+self.width*0.68f;
		abilityBarRect[1].bottom=abilityBarRect[1].top+self.width*0.04f;
		Function.DrawBar(canvas, paint,Color.BLACK,Color.GREEN, abilityBarRect[1],self.width*0.005f,(float)pet.ability[1].getValue()/1000);
		startY+=self.width*0.055f;
		canvas.drawText("精神",startX,startY+textPaint.getTextSize(),textPaint);
		abilityBarRect[2].left=startX+textPaint.getTextSize()*2+self.width*0.01f;
		abilityBarRect[2].top=startY;
		abilityBarRect[2].right=abilityBarRect[2].left+self.width*0.68f;
		abilityBarRect[2].bottom=abilityBarRect[2].top+self.width*0.04f;
		Function.DrawBar(canvas, paint,Color.BLACK,Color.GREEN, abilityBarRect[2],self.width*0.005f,(float)pet.ability[2].getValue()/1000);
		startY+=self.width*0.055f;
		canvas.drawText("身法",startX,startY+textPaint.getTextSize(),textPaint);
		abilityBarRect[3].left=startX+textPaint.getTextSize()*2+self.width*0.01f;
		abilityBarRect[3].top=startY;
		abilityBarRect[3].right=abilityBarRect[3].left+self.width*0.68f;
		abilityBarRect[3].bottom=abilityBarRect[3].top+self.width*0.04f;
		Function.DrawBar(canvas, paint,Color.BLACK,Color.GREEN, abilityBarRect[3],self.width*0.005f,(float)pet.ability[3].getValue()/1000);
		startY+=self.width*0.055f;
		canvas.drawText("肉身",startX,startY+textPaint.getTextSize(),textPaint);
		abilityBarRect[4].left=startX+textPaint.getTextSize()*2+self.width*0.01f;
		abilityBarRect[4].top=startY;
		abilityBarRect[4].right=abilityBarRect[4].left+self.width*0.68f;
		abilityBarRect[4].bottom=abilityBarRect[4].top+self.width*0.04f;
		Function.DrawBar(canvas, paint,Color.BLACK,Color.GREEN, abilityBarRect[4],self.width*0.005f,(float)pet.ability[4].getValue()/1000);
		Function.drawTagBar(self,canvas,paint,0.2f,0.05f,0.02f,0.475f,"五行属性");
		startY=self.width*0.53f;
		startX=self.width*0.02f;
		// Only elements with a positive value are drawn, packed left to right: one text size for
		// the label, then two for the number.
		int[] es=pet.getE();
		for(int i=0;i<es.length;i++){
			if(es[i]> 0){
				textPaint.setStyle(Paint.Style.FILL);
				textPaint.setColor(colors[i]);
				canvas.drawText(eNames[i],startX,startY+textPaint.getTextSize(),textPaint);
				textPaint.setColor(Color.BLACK);
				textPaint.setStyle(Paint.Style.STROKE);
				canvas.drawText(eNames[i],startX,startY+textPaint.getTextSize(),textPaint);
				startX+=textPaint.getTextSize();
				canvas.drawText(String.valueOf(es[i]),startX,startY+textPaint.getTextSize(),textPaint);
				startX+=textPaint.getTextSize()*2;
			}
		}
		Function.drawTagBar(self,canvas,paint,0.2f,0.05f,0.02f,0.59f,"天赋被动");
	
		textPaint.setStyle(Paint.Style.FILL);
		canvas.drawText("*每提升20级，将随机习得一项天赋被动",self.width*0.23f,self.width*0.625f,textPaint);
		
		startY=self.width*0.675f;
		startX=self.width*0.02f;
		// If the talent count changed since the arrays were sized, update() reallocates them
		// before any rectangle is written.
		if(pet.talent != null){
		if(talentRect == null || talentRect.length != pet.talent.length){
		update();
		}
		textPaint.setStyle(Paint.Style.STROKE);
		int index=0;
		// index advances only for non-null talents, so rectangles are filled in the order the
		// talents are drawn. Each box starts 0.8 text sizes above the baseline because drawText
		// places text on its baseline.
		for(EncodeInt talent:pet.talent){
			if(talent != null){
				talentRect[index].left=startX;
				talentRect[index].right=startX+textPaint.measureText(GameData.talents[talent.getValue()].name);
				talentRect[index].top=startY-textPaint.getTextSize()*0.8f;
				talentRect[index].bottom=talentRect[index].top+textPaint.getTextSize();
				
						textPaint.setTypeface(GameData.font);
						// The talent's color is picked from Function.colors at its level plus one,
						// then a translucent black stroke is laid over it.
						textPaint.setColor(Function.colors[GameData.talents[talent.getValue()].level.getValue()+1]);
						canvas.drawText(GameData.talents[talent.getValue()].name,startX,startY,textPaint);
						textPaint.setColor(0x80000000);
						canvas.drawText(GameData.talents[talent.getValue()].name,startX,startY,textPaint);
						startX+=textPaint.measureText(GameData.talents[talent.getValue()].name)+textPaint.getTextSize();
				
				
				index++;
			}
		}
		
	}
		Function.drawTagBar(self,canvas,paint,0.2f,0.05f,0.02f,0.69f,"被动特质");
		startY=self.width*0.75f;
		startX=self.width*0.02f;
		// Smaller text for the passive section; this size stays set until the next frame resets
		// it.
		textPaint.setTextSize(self.width*0.028f);
		textPaint.setColor(Color.BLACK);
		textPaint.setStyle(Paint.Style.FILL);
		startY+=textPaint.getTextSize();
		// The bond line shows special+1, so a stored 15 reads Lv16. Its description comes from the
		// pet type's special id together with the pet's own special level.
		String info="羁绊效果：Lv"+(pet.special.getValue()+1)+"："+Function.getSpecialInfo(GameData.pets[pet.id.getValue()].special.getValue(),pet.special.getValue());
		int mark=0;
		float len=getWidth()-2.0f*startX;
		// wrap the text onto new lines when it reaches the available width
		for(int i=0;i < info.length();i++){
			// Grows the current line one character at a time from mark. Once its width reaches
			// len, it draws up to but not including character i and starts the next line at i.
			// With len 300 and every character 30 wide, the tenth character reaches 300, so nine
			// characters go on the line.
			if(textPaint.measureText(info.substring(mark,i+1)) >= len){
				canvas.drawText(info.substring(mark,i),startX,startY,textPaint);
				startY+=textPaint.getTextSize()*1.1f;
				mark=i;
			}
		}
		// Draws the remainder, then leaves 1.2 text sizes before the next paragraph, a larger gap
		// than the 1.1 used between wrapped lines.
		if(mark < info.length()){
			canvas.drawText(info.substring(mark),startX,startY,textPaint);
			startY+=textPaint.getTextSize()*1.2f;
		}
		info="天赋神通：Lv"+(pet.special.getValue()+1)+"："+pet.getTalentInfo();
		mark=0;
		// The same wrapping for the talent text, reusing len and continuing from the current
		// startY.
		for(int i=0;i < info.length();i++){
			if(textPaint.measureText(info.substring(mark,i+1)) >= len){
				canvas.drawText(info.substring(mark,i),startX,startY,textPaint);
				startY+=textPaint.getTextSize()*1.1f;
				mark=i;
			}
		}
		if(mark < info.length()){
			canvas.drawText(info.substring(mark),startX,startY,textPaint);
			startY+=textPaint.getTextSize()*1.2f;
		}
		// Drawn at the running startY, so the closing note sits below however many lines the two
		// paragraphs wrapped to.
		canvas.drawText("PS:每提升5级，50%概率被动特质Lv+1",startX,startY,textPaint);
	}

}
