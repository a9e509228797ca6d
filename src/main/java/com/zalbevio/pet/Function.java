/*
 * Static helpers for an Android game client that share one set of lookup tables and a common
 * `Random`. Text builders turn numeric effect codes and values into display strings, and Canvas
 * routines draw money, cards, progress bars and tag buttons. Other helpers pick random equipment
 * from GameData.items and send form POSTs on background threads that report through an
 * HttpCallback. The drawing routines change the style, color, stroke width and text size of the
 * Paint they are given and leave it that way, so callers must set the paint again before reuse.
 * Most layout helpers measure positions and sizes as fractions of MainActivity.width.
 */
package com.zalbevio.pet;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Random;

public class Function
{
	/**
	 * The game server's address, from the system property pet.server when one is set.
	 */
	static String server=System.getProperty("pet.server","http://203.0.113.10");
	
	/**
	 * Four tiers in which each value is five times the one before (100, 500, 2500, 12500);
	 * magicMoneyCost follows the same x5 pattern starting at 200.
	 */
	static int[] strongMoney={100,500,2500,12500};
	static int[] magicMoneyCost={200,1000,5000,25000};
	
	/**
	 * Four consecutive codes; magicCostList continues the run with five rows of four, 208 through
	 * 227.
	 */
	static int[] costStrongList={204,205,206,207};
	
	static int[][] magicCostList={new int[]{208,209,210,211},new int[]{212,213,214,215},new int[]{216,217,218,219}
	,new int[]{220,221,222,223},new int[]{224,225,226,227}};
	
	/**
	 * One color per five-level band, indexed by getLevelColor.
	 */
	static int[] colors={0xffc6c6c6,0xff00ff00,0xff0000ff,0xffff00ff,0xffff6400,0xffffff00};
	
	/**
	 * Has 23 entries, the same count as petTraitColors, so one index can address both arrays.
	 */
	static String[] petTraitTexts={"努力","固执","勇敢","顽皮","马虎","直率","乐天","悠闲","冷静","胆小","急躁",
		"浮躁","狂妄","爽朗","慎重","认真","天真","坦率","温顺","冷酷","恬静","高冷","摆烂"};
	static int[] petTraitColors={0xff00ff00,0xff4a148c,0xffff6400,0xffff4081,0xffffc400,
		0xffff6f00,0xffe91e63,0xff1976d2,0xff0000ff,0xffafb42b,0xffe53935,0xffef5350,0xff9c27b0,0xff4a148c
		,0xff6200ea,0xff536dfe,0xff03a9f4,0xff3369e1,0xff009688,0xffb388ff,0xff7e57c2,0xff01579b,0xffff00ff};
	
	/**
	 * Indexed by the element parameter e of getMagicEquipmentInfo, so e must be 0..4.
	 */
	static String[] eTexts={"金","木","水","火","土"};
	
	static String[] magicList={"狂击","无视","重击","嗜血","击退","连斩","妙手","俱焚","连击","夺锐","终结"
		,"待定","待定","待定","待定","待定","待定","待定","待定","待定","防爆","坚守","减伤","吸收","荆棘","固守","不屈"};
	
	/**
	 * Shared by probability(); the random-equipment pickers create their own Random instead.
	 */
	static Random random=new Random();
	
	// p is given in units of 1/10000
	static boolean probability(int p)
	{
		// nextInt(10001) yields 0..10000, so p+1 of 10001 outcomes pass: p=5000 gives just over
		// 50%, p>=10000 always passes, and p=0 still passes when the draw is 0.
		return random.nextInt(10001)<=p;
	}
	
	public static int getLevelColor(int level)
	{
		// Five levels per band: level 12 fails the first two tests and returns colors[2]; any
		// negative level gets colors[0] and 25 or more gets colors[5].
		if(level<5)return colors[0];
		if(level<10)return colors[1];
		if(level<15)return colors[2];
		if(level<20)return colors[3];
		if(level<25)return colors[4];
		return colors[5];
	}
	
	public static void drawMoneyText(int totalMoney,float startX,float startY,float textSize,Canvas canvas,Paint paint)
	{
		paint.setStrokeWidth(textSize*0.045f);
		// Splits the total as 10000 per 金 and 100 per 银, with the rest as 铜: 123456 gives m=12,
		// s=34 and ss=56.
		int m=totalMoney/10000;int mm=m*10000;
		int s=(totalMoney-mm)/100;int ss=totalMoney-s*100-mm;
		float sh=0;
		// sh estimates the full width, allowing one textSize for each unit glyph, so the text can
		// be centred on startX; the Math.max keeps it from starting left of 0.
		if(m>0)sh+=textSize+paint.measureText(String.valueOf(m));
		if(s>0)sh+=textSize+paint.measureText(String.valueOf(s));
		if(ss>0)sh+=textSize+paint.measureText(String.valueOf(ss));
		startX=Math.max(0,startX-sh/2);
		if(m>0)
		{
			paint.setStyle(Paint.Style.FILL);
			String mt=String.valueOf(m);
			paint.setColor(Color.BLACK);
			canvas.drawText(mt,startX,startY,paint);
			// The advance assumes each digit is 0.6 of the text size wide rather than measuring
			// it, so the glyph spacing can differ slightly from the centring estimate above.
			startX+=0.6f*textSize*mt.length();
			paint.setColor(0xffffff00);
			// The unit glyph is filled in its metal color and then stroked in black, so when any
			// part is drawn the paint ends in STROKE style and black. A zero part is skipped
			// entirely, so a total of 0 draws nothing.
			canvas.drawText("金",startX,startY,paint);
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawText("金",startX,startY,paint);
			startX+=textSize;
		}
		if(s>0)
		{
			paint.setStyle(Paint.Style.FILL);
			String st=String.valueOf(s);
			paint.setColor(Color.BLACK);
			canvas.drawText(st,startX,startY,paint);
			startX+=0.6f*textSize*st.length();
			paint.setColor(0xffc6c6c6);
			canvas.drawText("银",startX,startY,paint);
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawText("银",startX,startY,paint);
			startX+=textSize;
		}
		if(ss>0)
		{
			paint.setStyle(Paint.Style.FILL);
			String sst=String.valueOf(ss);
			paint.setColor(Color.BLACK);
			canvas.drawText(sst,startX,startY,paint);
			startX+=0.6f*textSize*sst.length();
			paint.setColor(0xffb87333);
			canvas.drawText("铜",startX,startY,paint);
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawText("铜",startX,startY,paint);
		}
	}
	
	public static String getBuffInfo(int type,int value)
	{
		// Codes run from 32 to 99 with gaps, and each code scales value by its own factor: type 34
		// with value 3 reads as a 6% rise. Any code without a case returns null, so callers must
		// handle that.
		switch(type)
		{
			case 32:return "物攻提升"+value+"%";
			case 33:return "法攻提升"+value+"%";
			case 34:return "物防提升"+value*2+"%";
			case 35:return "法防提升"+value*2+"%";
			case 36:return "伤害输出提升"+value+"%";
			case 37:return "物防降低"+value+"%";
			case 38:return "法防降低"+value+"%";
			case 39:return "全元素攻击提升"+value*5+"%";
			case 40:return "会心提升提升"+value*3+"%";
			case 41:return "会心伤害提升"+value*4+"%";
			case 42:return "命中提升"+value*3+"%";
			case 43:return "闪避提升"+value*3+"%";
			case 44:return "速度提升"+value*3+"%";
			case 45:return "速度降低"+value*5+"%";
			case 46:return "物穿提升"+value*25+"点";
			case 47:return "法穿提升"+value*25+"点";
			case 48:return "攻击无视敌方"+value*3+"%防御";
			case 49:return "会心提升"+value*5+"%，会心伤害提升"+value*6+"%";
			case 50:return "受到伤害降低"+value*2+"%";
			case 51:return "受到暴击伤害时，降低所受"+value*3+"%伤害";
			case 52:return "所受伤害增加"+value+"%";
			case 53:return "每回合回复"+value+"%最大血量";
			case 54:return "每回合回复"+value*3+"%最大血量";
			case 55:return "全攻击降低"+value*5+"%";
			case 56:return "伤害输出降低"+value*3+"%";
			case 57:return "本次攻击"+value*2+"%概率伤害翻倍";
			case 58:return "闪避降低"+value*5+"%";
			case 59:return "每次造成伤害时"+value*3+"%概率额外追加一段伤害";
			case 60:return "全攻击提升"+value*3+"%";
			case 61:return "全防御提升"+value*5+"%";
			case 62:return "全防御降低"+value*3+"%";
			case 63:return "命中降低"+value*5+"%";
			case 64:return "全穿透提升"+value*50+"点";
			case 65:return "防御提升"+value*5+"%，会心免伤提升"+(value*5)+"%";
			case 66:return "全攻击提升"+value*3+"%，最终伤害提升"+value*5+"%";
			case 67:return "速度提升"+value*5+"%，闪避提升"+value*8+"%";
			case 68:return "伤害抵消提升"+value*6+"%，会心免伤提升"+value*8+"%";
			case 69:return "全元素攻击提升"+value*5+"%，会心伤害提升"+value*5+"%";
			case 70:return "每回合降低当前血量"+value+"%，伤害输出提升"+value*6+"%";
			case 71:return "水灵之力正在充能中，无法使用";
			case 72:return "暴击后提升"+value+"%伤害";
			case 73:return "提升全系攻击";
			case 82:return "速度降低"+(value*10)+"%";
			case 83:return "攻击吸取"+(value*5)+"%生命";
			case 86:return "受到伤害降低40%，同时与所有拥有圣佑状态的友方目标分摊伤害";
			case 88:return "目标将被所有五行元素克制";
			case 89:return "每回合降低自身最大生命"+value+"%，不低于"+value*1000+"点";
			case 99:return "提升"+value*150+"点韧性";
		}
		return null;
	}
	
	public static String getSpecialInfo(int type,int value)
	{
		switch(type)
		{
			// Case 0 uses integer arithmetic, but the other cases mix in a float, so they always
			// show a decimal: type 1 with value 0 shows 4.0% and with value 1 shows 4.5%. Types
			// outside 0..35 return null.
			case 0:return "全上阵五行元素额外提升当前值的"+(value+4)+"%;";
			case 1:return "全上阵物攻提升"+(4+0.5f*value)+"%";
			case 2:return "全上阵法攻提升"+(4+0.5f*value)+"%";
			case 3:return "全上阵物防提升"+(5+0.8f*value)+"%";
			case 4:return "全上阵法防提升"+(5+0.8f*value)+"%";

			case 5:return "全上阵最大生命提升"+(3+0.4f*value)+"%";
			case 6:return "全上阵会心提升"+(4+0.6f*value)+"%";
			case 7:return "全上阵受到伤害时，降低受到暴击概率"+(4+0.5f*value)+"%";
			case 8:return "全上阵会心伤害提升"+(4+0.6f*value)+"%";
			case 9:return "全上阵会心免伤提升"+(4+0.6f*value)+"%";

			case 10:return "全上阵最终伤害提升"+(3+0.4f*value)+"%";
			case 11:return "全上阵伤害抵消提升"+(3+0.4f*value)+"%";
			case 12:return "全上阵闪避提升"+(5+0.6f*value)+"%";
			case 13:return "全上阵命中提升"+(4+0.6f*value)+"%";
			case 14:return "全上阵速度提升"+(4+0.6f*value)+"%";

			case 15:return "全上阵成员单体技能伤害提升"+(4+0.4f*value)+"%";
			case 16:return "全上阵成员群体技能伤害提升"+(4+0.4f*value)+"%";
			case 17:return "全上阵成员伤害输出提升"+(3+0.3f*value)+"%";
			case 18:return "全上阵成员全攻击提升"+(4+0.3f*value)+"%";
			case 19:return "全上阵成员全防御提升"+(4+0.5f*value)+"%";

			case 20:return "全上阵成员暴击率提升"+(4+0.4f*value)+"%";
			case 21:return "全上阵成员，攻击时无视敌方"+(4+0.5f*value)+"%物防";
			case 22:return "全上阵成员，攻击时无视敌方"+(4+0.5f*value)+"%法防";
			case 23:return "全上阵成员，攻击时无视敌方"+(3+0.4f*value)+"%全防御";
			case 24:return "全上阵成员，攻击提升防御属性的"+(5+0.4f*value)+"%";
			case 25:return "全上阵成员，防御提升攻击属性的"+(4+0.4f*value)+"%";
			case 26:return "全上阵成员，全系攻击提升"+(10+1.5f*value)+"%";
			case 27:return "全上阵成员，全系攻击提升攻击属性的"+(3+0.3f*value)+"%";
			case 28:return "全上阵成员，会心提升"+(3+0.4f*value)+"%，会心伤害提升"+(3+0.4f*value)+"%";
			case 29:return "全上阵成员，全系抗性提升"+(20+10*value)+"点，会心免伤提升"+(3+0.4f*value)+"%";
			case 30:return "全上阵成员，受到伤害后，减免所受伤害"+(4+0.4f*value)+"%";
			case 31:return "全上阵成员，全防御降低5%，全攻击提升"+(5+0.5f*value)+"%";
			case 32:return "全上阵成员，物穿提升"+(30+15*value)+"点";
			case 33:return "全上阵成员，法穿提升"+(30+15*value)+"点";
			case 34:return "全上阵成员，最大生命提升"+(2+0.3f*value)+"%，速度提升"+(3+0.3f*value)+"%";
			case 35:return "全上阵成员，每有"+(300-5*value)+"点防御，最终伤害提升1%";
		}
		return null;
	}
	
	public static String getMagicEquipmentName(int type)
	{
		// type must be 0..26. The indices match getMagicEquipmentInfo's type codes: 0..10 are
		// attack, 11..19 are placeholders and 20..26 are defensive.
		return magicList[type];
	}
	
	public static String getMagicEquipmentInfo(int type,int e,int value)
	{
		String t="";
		// Codes below 20 get the attacker's prefix and the rest get the defender's prefix, both
		// naming the element eTexts[e].
		if(type<20)
		{
			t="使用"+eTexts[e]+"元素技能时,";
		}
		else
		{
			t="受到"+eTexts[e]+"元素技能伤害时,";
		}
		switch(type)
		{
			// value is in hundredths of a percent: 250 renders as 2.5%. Codes 11..19 fall through
			// to null even though a prefix was built.
			case 0:return t+"暴击率提升"+((float)value/100)+"%;";
			case 1:return t+((float)value/100)+"%概率无视敌方元素抗性";
			case 2:return t+"伤害输出提升"+((float)value/100)+"%;";
			case 3:return t+"吸收伤害量"+((float)value/100)+"%生命回复自身;";
			case 4:return t+((float)value/100)+"%概率降低受击敌方5%当前速度条;";
			case 5:return t+"击败敌方后"+((float)value/100)+"%概率立即行动;";
			case 6:return t+((float)value/100)+"%概率立即重置本次技能CD;";
			case 7:return t+"将损失"+1+"%当前血量,伤害提升"+((float)value/100)+"%;";
			case 8:return t+((float)value/100)+"%概率额外追加一段伤害;";
			case 9:return t+"对血量高于"+60+"%的敌人额外造成"+((float)value/100)+"%伤害;";
			case 10:return t+"对血量低于"+40+"%的敌人额外造成"+((float)value/100)+"%伤害;";
			case 20:return t+"降低本次伤害"+((float)value/100)+"%暴击率;";
			case 21:return t+((float)value/100)+"%概率减免所受"+50+"%伤害;";
			case 22:return t+"减免"+((float)value/100)+"%所受伤害;";
			case 23:return t+((float)value/100)+"%概率免疫所受伤害,并将本次受到的伤害转换为血量回复;";
			case 24:return t+"将所受"+((float)value/100)+"%伤害回敬攻击方;";
			case 25:return t+"若自身血量大于70%,降低所受伤害"+((float)value/100)+"%;";
			case 26:return t+"若自身血量小于30%,降低所受伤害"+((float)value/100)+"%;";
		}
		return null;
	}
	
	public static void makeDebugDialog(final MainActivity m,Exception e)
	{
		e.printStackTrace();
		// Collects the message followed by one stack frame per line. The dialog is posted with
		// runOnUiThread, so this may be called from worker threads such as the HTTP ones below.
		StringBuffer error=new StringBuffer();
		error.append(e.getMessage()).append("\n");
		StackTraceElement[] es=e.getStackTrace();
		for(StackTraceElement ee:es)
			error.append(ee.toString()).append("\n");
		m.runOnUiThread(()->new ToastDialog(m,0.8f,1.6f,0.08f,"异常",error.toString(),null).show());
	}
	
	static boolean hasNum(int[] arr,int target)
	{
		// Linear scan that stops at the first match; an empty array returns false.
		for(int a:arr)
			if(a==target)return true;
		return false;
	}
	
	static void drawAlphaCardView(Canvas canvas,float startX,float startY,float endX,float endY,
		Paint paint,String name)
	{
		float w=endX-startX;
		// Corner radius is a tenth of the width, twice the radius drawCardView uses, and the inner
		// panel is inset by 1% of the width so a thin black border shows.
		float bc=w/10f;
		float ss=w/100;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xff000000);
		canvas.drawRoundRect(startX,startY,endX,endY,bc,bc,paint);
		paint.setColor(0xff8d6e63);
		// setAlpha must come after setColor because setColor replaces the alpha. The later
		// setColor for the text restores full opacity.
		paint.setAlpha(150);
		canvas.drawRoundRect(startX+ss,startY+ss,endX-ss,endY-ss,bc,bc,paint);
		paint.setColor(0xff000000);
		// Text is 60% of the card height with its baseline at 77.5% of the height. Centring
		// assumes each character is textSize wide, which suits square CJK glyphs.
		float textSize=0.6f*(endY-startY);
		float startTextY=textSize+0.175f*(endY-startY);
		float textCenterX=w/2-(textSize*name.length())/2;
		paint.setTextSize(textSize);
		canvas.drawText(name,textCenterX+startX,startTextY+startY,paint);
	}
	
	static void drawCardView(Canvas canvas,float startX,float startY,float endX,float endY,
		Paint paint,String name)
	{
		float w=endX-startX;
		// Same layout as drawAlphaCardView, but the corner radius is w/20 and the inner panel is
		// fully opaque.
		float bc=w/20f;
		float ss=w/100;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xff000000);
		canvas.drawRoundRect(startX,startY,endX,endY,bc,bc,paint);
		paint.setColor(0xff8d6e63);
		canvas.drawRoundRect(startX+ss,startY+ss,endX-ss,endY-ss,bc,bc,paint);
		paint.setColor(0xff000000);
		float textSize=0.6f*(endY-startY);
		float startTextY=textSize+0.175f*(endY-startY);
		float textCenterX=w/2-(textSize*name.length())/2;
		paint.setTextSize(textSize);
		canvas.drawText(name,textCenterX+startX,startTextY+startY,paint);
	}
	
	public static String timeData(int time)
	{
		// Seconds to minutes and seconds: 125 gives 2分5秒.
		return time/60+"分"+time%60+"秒";
	}
	
	public static float getP(int in)
	{
		// Converts a whole percent to a fraction: 35 gives 0.35.
		return in*0.01f;
	}

	public static SaveItem getRandomEquipment(int level)
	{
		ArrayList<Integer> items=new ArrayList<>();
		// Keeps items at exactly this level that have a suit value no greater than 14 and a name
		// other than the placeholder 待定.
		for(Item item:GameData.items)
		{
			if(item.level!=null&&item.level.getValue()==level&&item.suit!=null
				&&!item.name.equals("待定")&&item.suit.getValue()<=14)
				items.add(item.id.getValue());
		}
		// Picks uniformly among the matches. If nothing matches, nextInt(0) throws
		// IllegalArgumentException.
		return new SaveItem(items.get(new Random().nextInt(items.size())));
	}
	
	public static SaveItem getRandomEquipment(int level,int strongLevel)
	{
		ArrayList<Integer> items=new ArrayList<>();
		for(Item item:GameData.items)
		{
			// Same filter as the one-argument version but with no suit limit, and the result is
			// built with the given strongLevel and 1.
			if(item.level!=null&&item.level.getValue()==level&&item.suit!=null
				&&!item.name.equals("待定"))
				items.add(item.id.getValue());
		}
		return new SaveItem(items.get(new Random().nextInt(items.size())),strongLevel,1);
	}
	
	public static void DrawBar(Canvas canvas,Paint paint,int colorLine,int color,RectF rectF,float LSS,float s)
	{
		paint.setStyle(Paint.Style.FILL);
		float w=rectF.right-rectF.left;
		float h=rectF.bottom-rectF.top;
		// A corner radius of half the height gives a pill shape.
		float he=h/2;
		paint.setColor(color);
		canvas.save();
		// The clip keeps only the left fraction s of the fill: with s=0.5 and a width of 200, the
		// fill stops 100 px from the left. save and restore drop the clip so the outline is drawn
		// at full length.
		canvas.clipRect(rectF.left,rectF.top,rectF.left+w*s,rectF.bottom);
		canvas.drawRoundRect(rectF,he,he,paint);
		canvas.restore();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(LSS);
		paint.setColor(colorLine);
		canvas.drawRoundRect(rectF,he,he,paint);
	}
	
	public static void drawTagBar(MainActivity m,Canvas canvas,Paint paint,float w,float h,
		float sx,float sy,String name)
	{
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xff8d6e63);
		// Every coordinate and size is a fraction of m.width, including y and the height. The
		// corners are 20% of the height, the stroke is 5% and the text is 70%.
		canvas.drawRoundRect(sx*m.width,sy*m.width,sx*m.width+w*m.width,
			sy*m.width+h*m.width,h*0.2f*m.width,h*0.2f*m.width,paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(h*0.05f*m.width);
		paint.setColor(0xff000000);
		canvas.drawRoundRect(sx*m.width,sy*m.width,sx*m.width+w*m.width,
			sy*m.width+h*m.width,h*0.2f*m.width,h*0.2f*m.width,paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(h*m.width*0.7f);
		paint.setTypeface(GameData.font);
		// Centres horizontally by the measured width and puts the baseline one text size below the
		// top.
		canvas.drawText(name,sx*m.width+w*m.width/2-paint.measureText(name)/2,sy*m.width+paint.getTextSize(),paint);
	}
	
	public static void drawTagBar(MainActivity m,Canvas canvas,Paint paint,float w,float h,
		float sx,float sy,String name,int ic)
	{
		paint.setStyle(Paint.Style.FILL);
		// Same as the plain drawTagBar except that the fill color is the caller's ic.
		paint.setColor(ic);
		canvas.drawRoundRect(sx*m.width,sy*m.width,sx*m.width+w*m.width,
			sy*m.width+h*m.width,h*0.2f*m.width,h*0.2f*m.width,paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(h*0.05f*m.width);
		paint.setColor(0xff000000);
		canvas.drawRoundRect(sx*m.width,sy*m.width,sx*m.width+w*m.width,
			sy*m.width+h*m.width,h*0.2f*m.width,h*0.2f*m.width,paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(h*m.width*0.7f);
		paint.setTypeface(GameData.font);
		canvas.drawText(name,sx*m.width+w*m.width/2-paint.measureText(name)/2,sy*m.width+paint.getTextSize(),paint);
	}
	
	public static void drawTagBar(MainActivity m,Canvas canvas,Paint paint,float w,float h,
		float sx,float sy,String name,boolean isClick)
	{
		paint.setStyle(Paint.Style.FILL);
		// The pressed state halves the alpha (0x80) of both the fill and the border.
		paint.setColor(isClick?0x808d6e63:0xff8d6e63);
		canvas.drawRoundRect(sx*m.width,sy*m.width,sx*m.width+w*m.width,
			sy*m.width+h*m.width,h*0.2f*m.width,h*0.2f*m.width,paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(h*0.05f*m.width);
		paint.setColor(isClick?0x80000000:0xff000000);
		canvas.drawRoundRect(sx*m.width,sy*m.width,sx*m.width+w*m.width,
			sy*m.width+h*m.width,h*0.2f*m.width,h*0.2f*m.width,paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(h*m.width*0.7f);
		paint.setTypeface(GameData.font);
		canvas.drawText(name,sx*m.width+w*m.width/2-paint.measureText(name)/2,sy*m.width+paint.getTextSize(),paint);
	}
	
	public static void HttpContent(final String str_url, final String[] keys, final String[] values,
		final HttpCallback httpCallback)
	{
		// Runs on a new thread each call, so httpCallback.call also runs on that worker thread,
		// not the UI thread.
		new Thread(()->
		{
			try
			{
				URL url = new URL(str_url);

				HttpURLConnection conn = (HttpURLConnection)url.openConnection(Proxy.NO_PROXY);
				conn.setRequestMethod("POST");
				conn.setConnectTimeout(5 * 1000);
				conn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
				StringBuilder content = new StringBuilder();

				if(keys != null)
				{
					for(int i = 0;i < keys.length;i++)
					{
						content.append(keys[i]);
						content.append("=");
						// Only the values are URL-encoded; keys are used as given. values must be
						// at least as long as keys. Keys {a,b} with values {1,"x y"} give
						// a=1&b=x+y.
						content.append(URLEncoder.encode(values[i],"utf-8"));
						if(i < keys.length - 1)
							content.append("&");
					}
				}

				String data = content.toString();
				conn.setRequestProperty("Content-Length",String.valueOf(data.length()));

				conn.setDoOutput(true);
				OutputStream os = conn.getOutputStream();
				os.write(data.getBytes());
				conn.getOutputStream().flush();
				conn.getOutputStream().close();

				int res = conn.getResponseCode();
				// The body is read in 1 KB chunks and decoded with the platform default charset.
				// Any other status is only logged under tag wl and the callback is not called.
				if(res == 200)
				{
					InputStream br = conn.getInputStream();
					ByteArrayOutputStream bao = new ByteArrayOutputStream();
					byte[] b = new byte[1024];
					int len;
					while((len = br.read(b)) != -1)
					{
						bao.write(b,0,len);
					}
					br.close();
					httpCallback.call(bao.toString());
				}
				else
				{
					Log.e("wl",String.valueOf(res));
				}
			}
			catch(Exception e)
			{
				// Failures reach the callback as this fixed message, so the callback must tell it
				// apart from a real response body.
				httpCallback.call("网络连接失败");
			}
		}).start();
	}
	
	public static void HttpContent(final MainActivity m,final String str_url, final String[] keys, final String[] values,
		final HttpCallback httpCallback,boolean tag)
	{
		// Same request as the four-argument overload; only the failure handling differs.
		new Thread(()->
		{
			try
			{
				URL url = new URL(str_url);

				HttpURLConnection conn = (HttpURLConnection)url.openConnection(Proxy.NO_PROXY);
				conn.setRequestMethod("POST");
				conn.setConnectTimeout(5 * 1000);
				conn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
				StringBuilder content = new StringBuilder();

				if(keys != null)
				{
					for(int i = 0;i < keys.length;i++)
					{
						content.append(keys[i]);
						content.append("=");
						content.append(URLEncoder.encode(values[i],"utf-8"));
						if(i < keys.length - 1)
							content.append("&");
					}
				}

				String data = content.toString();
				conn.setRequestProperty("Content-Length",String.valueOf(data.length()));

				conn.setDoOutput(true);
				OutputStream os = conn.getOutputStream();
				os.write(data.getBytes());
				conn.getOutputStream().flush();
				conn.getOutputStream().close();

				int res = conn.getResponseCode();
				if(res == 200)
				{
					InputStream br = conn.getInputStream();
					ByteArrayOutputStream bao = new ByteArrayOutputStream();
					byte[] b = new byte[1024];
					int len;
					while((len = br.read(b)) != -1)
					{
						bao.write(b,0,len);
					}
					br.close();
					httpCallback.call(bao.toString());
				}
				else
				{
					Log.e("wl",String.valueOf(res));
				}
			}
			catch(Exception e)
			{
				// when tag is set, offer a retry dialog instead of reporting the failure
				if(tag)
					m.runOnUiThread(()->new ToastDialog(m,0.4f,0.6f,0.08f,"提示","网络连接失败"
						,()->HttpContent(m,str_url,keys,values,httpCallback,true)).show());
				else
					httpCallback.call("网络连接失败");
			}
		}).start();
	}
	
	public static boolean isNumeric(String s)
	{
		// Walks from the last character to the first and accepts only Character.isDigit
		// characters, so "-1" and "1.5" fail while an empty string returns true.
		int i=s.length();
		
		while (--i >= 0)
		{
			if (!Character.isDigit(s.charAt(i)))
			{
				return false;
			}
		}
		
		return true;
	}
	
	public static float DrawMoneyText(Canvas canvas, Paint linePaint, Paint filePaint, float textSize
		, float x, float y, int money)
	{
		// Splits the amount the same way as drawMoneyText: 20305 gives zj=2, yb=3 and surplus=5.
		int zj = money / 10000;
		int surplus = money - zj * 10000;
		int yb = surplus / 100;
		surplus -= yb * 100;
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(textSize * 0.045f);
		linePaint.setColor(0xff_000000);
		linePaint.setTextSize(textSize);
		filePaint.setTextSize(textSize);
		// Unlike drawMoneyText there is no centring: drawing starts at x and each advance uses the
		// number's measured width.
		float currentX = x;
		if (zj > 0)
		{
			String zh = String.valueOf(zj);
			filePaint.setColor(0xff_000000);
			canvas.drawText(zh,currentX,y,filePaint);
			currentX += linePaint.measureText(zh);
			filePaint.setColor(0xff_ffff00);
			// The glyph is filled through filePaint and then outlined with linePaint in black,
			// while the numbers get no outline.
			canvas.drawText("金",currentX,y,filePaint);
			canvas.drawText("金",currentX,y,linePaint);
			currentX += textSize;
		}
		if (yb > 0)
		{
			String yh = String.valueOf(yb);
			filePaint.setColor(0xff_000000);
			canvas.drawText(yh,currentX,y,filePaint);
			currentX += linePaint.measureText(yh);
			filePaint.setColor(0xff_c6c6c6);
			canvas.drawText("银",currentX,y,filePaint);
			canvas.drawText("银",currentX,y,linePaint);
			currentX += textSize;
		}
		if (surplus > 0)
		{
			String yhzh = String.valueOf(surplus);
			filePaint.setColor(0xff_000000);
			canvas.drawText(yhzh,currentX,y,filePaint);
			currentX += linePaint.measureText(yhzh);
			filePaint.setColor(0xff_b87333);
			canvas.drawText("铜",currentX,y,filePaint);
			canvas.drawText("铜",currentX,y,linePaint);
		}
		// Returns the x position after the last glyph plus one text size. For 0 it returns
		// x+textSize and draws nothing.
		return currentX + filePaint.getTextSize();
	}
	
	/**
	 * Outlined text: filled in color, then stroked in black at 0.045 of the paint's text size.
	 */
	public static void drawOutlineText(Canvas canvas,Paint paint,String text,float x,float y,int color)
	{
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		canvas.drawText(text,x,y,paint);
		// The paint is left in STROKE style and black, so the next filled text needs its style and
		// color set again.
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xff000000);
		paint.setStrokeWidth(paint.getTextSize()*0.045f);
		canvas.drawText(text,x,y,paint);
	}
	
	public static TextView getDialogBar(MainActivity m,String text)
	{
		TextView tv = new TextView(m.getBaseContext());
		tv.setTextColor(0xff_000000);
		tv.setGravity(Gravity.CENTER);
		tv.setTypeface(GameData.font);
		tv.setText(text);
		// The background comes from GameData's tag drawable with a fixed color, not from the
		// two-color getTAGDrawable below.
		tv.setBackground(GameData.getTAGDrawable(m,0.02,0.004,0xff_8d6e63));
		return tv;
	}
	
	public static String getLevelString(int level)
	{
		// Uses the same five-level bands as getLevelColor, and the displayed number is level+1
		// without restarting in each band: level 7 shows 中级魂师lv8.
		if(level<5)return "初级魂师lv"+(level+1);
		if(level<10)return "中级魂师lv"+(level+1);
		if(level<15)return "高级魂师lv"+(level+1);
		if(level<20)return "大魂师lv"+(level+1);
		if(level<25)return "魂宗lv"+(level+1);
		return "魂圣lv"+(level+1);
	}
	
	public static LayerDrawable getTAGDrawable(MainActivity m,double radius,double spec,int color1,int color2)
	{
		GradientDrawable[] drawables = new GradientDrawable[2];
		// Radius and inset are fractions of m.width truncated to whole pixels: with a width of
		// 1080, 0.02 gives 21 and 0.004 gives 4.
		int a=(int)(m.width*spec);
		radius=(int)(m.width*radius);
		drawables[0] = new GradientDrawable();
		drawables[0].setCornerRadius((float)radius);
		drawables[0].setColor(color1);
		drawables[1] = new GradientDrawable();
		drawables[1].setCornerRadius((float)radius);
		drawables[1].setColor(color2);
		LayerDrawable layerDrawable = new LayerDrawable(drawables);
		// Insetting the second layer on all four sides leaves color1 showing as a border a pixels
		// thick around color2.
		layerDrawable.setLayerInset(1,a,a,a,a);
		return layerDrawable;
	}
	
	public static Drawable getButtonDrawable(MainActivity m)
	{
		RectF rectF=new RectF();
		// The 20 px stroke straddles the path, so an inset of 12 keeps the outer ring inside the
		// 500 px bitmap.
		rectF.left=12;rectF.right=488;
		rectF.top=12;rectF.bottom=488;
		Bitmap b=Bitmap.createBitmap(500,500, Bitmap.Config.ARGB_8888);
		Canvas c=new Canvas(b);
		Paint p=new Paint();
		p.setStyle(Paint.Style.STROKE);
		// The Paint keeps its default black color, and the ARGB_8888 bitmap starts transparent, so
		// only the two outlines are visible.
		p.setStrokeWidth(20);
		c.drawRoundRect(rectF,120,120,p);
		rectF.left=48;rectF.right=452;
		rectF.top=48;rectF.bottom=452;
		// The second, inner ring is inset to 48 with a smaller radius, giving a doubled frame. The
		// drawable scales the fixed 500x500 image to whatever bounds it is given.
		c.drawRoundRect(rectF,100,100,p);
		return new BitmapDrawable(m.getResources(), b);
	}
}
