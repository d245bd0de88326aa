/*
 * A board cell is an image button; the four-argument constructor sizes it to share its row, gives
 * it a resource id built from its zero-padded position, adds it to the row and draws a faint
 * rectangular outline. changeChessMode repaints a cell's border by its mode, and changeChessType
 * sets its image by its type. Both take a position and reach other cells through posGetChess,
 * which turns the position into an id and scans the shared ContentFragment.Chesses array with
 * idGetChess.
 */
package com.taldador.relaxarea;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageButton;

import java.util.ArrayList;

public class Chess extends AppCompatImageButton {
    private LinearLayout.LayoutParams lp;
    private ShapeDrawable shapedrawable;
    private Context context;
    /**
     * Holds the array reference ContentFragment.Chesses has when this cell is created; reassigning
     * that static field later is not seen here.
     */
    private Chess[] All_Chesses = ContentFragment.Chesses;
    private LinearLayout board_row;

    public int pos = 1;
    public int mode = 1;
    public int typeC = 1;
    /**
     * Starts holding the cell's own position, added in createChessInit.
     */
    public ArrayList<Integer> group = new ArrayList<>();

    /**
     * Positions compared in changeChessMode to pick an arrow direction; 0 until set.
     */
    public int upC = 0;
    public int downC = 0;
    public int rightC = 0;
    public int leftC = 0;

    public Chess(Context context) { super(context);   this.context = context; }
    public Chess(Context context, AttributeSet attrs) {     super(context, attrs);     this.context = context; }
    public Chess(Context context, AttributeSet attrs, int defStyle) {    super(context, attrs, defStyle);    this.context = context; }

    /**
     * Only this constructor runs the setup; the others leave the cell with no layout params, id or
     * outline.
     */
    public Chess(Context contex, int Pos, LinearLayout board_row, int typeC){
        super(contex);
        this.context = contex;
        this.board_row = board_row;
        this.typeC = typeC;
        createChessInit(Pos, this.typeC);
    }

    private void createChessInit(int Pos, int typeC){
        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // With MATCH_PARENT and weight 1, the cells of a row split its width equally.
        lp.weight = 1;
        setImageResource(R.drawable.chess01);
        setLayoutParams(lp);
        setBackgroundColor(Color.TRANSPARENT);
        setBackgroundResource(0);
        setAdjustViewBounds(true);
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // zero-padded position; positions of 100 and above get no number
        String padded ="";
        // Example: Pos 7 gives "Chess007", Pos 42 gives "Chess042", and Pos 150 gives just
        // "Chess".
        if( Pos < 10 ){
            padded = "00" + Pos;
        } else if ( Pos < 100){
            padded = "0" + Pos;
        }

        int id = context.getResources().getIdentifier( "Chess" +padded , "id", context.getPackageName());
        // Tag and id both hold the looked-up id, and idGetChess matches cells by getId.
        setTag(id);
        setId(id);
        board_row.addView(this);

        shapedrawable = new ShapeDrawable();
        shapedrawable.setShape(new RectShape());
        shapedrawable.getPaint().setColor( Color.DKGRAY );
        shapedrawable.getPaint().setAlpha(30);
        shapedrawable.getPaint().setStrokeWidth(10f);
        shapedrawable.getPaint().setStyle(Paint.Style.STROKE);
        this.setBackground(shapedrawable);
        this.pos = Pos;
        this.typeC = typeC;
        this.group.add(this.pos);
        // posC equals pos here, so the image is applied to this cell.
        changeChessType(this.pos);
    }

    public void changeChessMode(int posC){

        Chess current;
        if(posC == this.pos){ current = this; }else { current=posGetChess(posC); }

        ShapeDrawable shapedrawable = new ShapeDrawable();
        shapedrawable.setShape(new RectShape());
        shapedrawable.getPaint().setStrokeWidth(10f);
        shapedrawable.getPaint().setStyle(Paint.Style.STROKE);

        // Mode 3 gets green only when typeC is 1; any other mode or type keeps the drawable's
        // default paint.
        if(current.mode == 1){
            shapedrawable.getPaint().setColor( Color.DKGRAY );
            shapedrawable.getPaint().setAlpha(30);
        }else if(current.mode == 2) {
            shapedrawable.getPaint().setColor(Color.RED);
            shapedrawable.getPaint().setAlpha(255);
        }else if(current.mode == 3 && current.typeC == 1){
            shapedrawable.getPaint().setColor(Color.GREEN);
            shapedrawable.getPaint().setAlpha(255);
        }else if(current.mode == 4){
            shapedrawable.getPaint().setColor(Color.BLUE);
            shapedrawable.getPaint().setAlpha(255);
        }
        current.setBackground(shapedrawable);

        if( current.mode == 3 && current.typeC == 1 ){

            // The arrow is chosen by comparing the calling cell's direction fields with the
            // target's position; if none matches, the green outline stays and only its alpha
            // changes.
            if( this.upC == current.pos ) { current.setBackgroundResource(R.drawable.ic_action_arrow_top);   }
            else if(this.leftC == current.pos ) { current.setBackgroundResource(R.drawable.ic_action_arrow_left); }
            else if(this.rightC == current.pos ) { current.setBackgroundResource(R.drawable.ic_action_arrow_right); }
            else if(this.downC == current.pos ) { current.setBackgroundResource(R.drawable.ic_action_arrow_bottom); }
            // Alpha 90 out of 255 makes the icon translucent.
            current.getBackground().setAlpha(90);
        }else if(current.mode == 4) {
            current.setBackgroundResource(R.drawable.money);
            current.getBackground().setAlpha(90);
        }
    }

    public void changeChessType(int posC){

        Chess current;
        if(posC == this.pos){ current = this; }else { current=posGetChess(posC); }

        // Type 1 clears the image; a type other than 1, 2 or 3 leaves the current image unchanged.
        if(current.typeC == 1 ){
            current.setImageResource(0);
        }else if(current.typeC == 2 ){
            current.setImageResource(R.drawable.chess01);
        }else if(current.typeC == 3 ){
            current.setImageResource(R.drawable.chess02);
        }
    }

    public Chess posGetChess(int posC){

        String padded ="";
        if( posC < 10 ){
            padded = "00" + posC;
        } else if ( posC < 100){
            padded = "0" + posC;
        }

        int id = context.getResources().getIdentifier( "Chess" +padded , "id", context.getPackageName());

        // The id is computed even when the cell returns itself.
        if( posC == this.pos ){
            return this;
        }else {
            return idGetChess(id);
        }
    }

    public Chess idGetChess(int idC){

        // If no cell matches, a new Chess that is not in any row is returned; if several match,
        // the last one wins.
        Chess returnC=new Chess(context);
        for(int i=0; i<All_Chesses.length; i++){

            if (All_Chesses[i].getId()==idC){
                returnC = All_Chesses[i];
            }
        }

        return  returnC;
    }
}
