/*
 * Binds each note to a list cell. It resolves the text and background colors from the note's hex
 * strings or from resource defaults, and shows a title only when one exists. The note body goes to
 * a nested NoteContentAdapter on an inner RecyclerView. setContentLines turns the body into
 * LineData rows that carry character offsets, a color and a strike flag, capped at eight lines or
 * about 180 characters. Taps on the inner rows are forwarded to this adapter's own item click for
 * the same position.
 */
package com.zalnenix.www

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.QuickViewHolder

class NoteConfigAdapter: BaseQuickAdapter<NoteItem, QuickViewHolder>() {
    override fun onBindViewHolder(
        holder: QuickViewHolder,
        position: Int,
        item: NoteItem?
    ) {
        var textColor:Int
        // A null or empty hex string falls back to a resource color. Any other value gets a '#'
        // prefix, so the field must hold bare hex such as FF0000, and a malformed string makes
        // Color.parseColor throw.
        if(item?.nt_textcolor == null || item.nt_textcolor.isEmpty()){
            textColor = ContextCompat.getColor(context, R.color.cell_default_text)
        }else{
            textColor = Color.parseColor("#${item.nt_textcolor}")
        }
        var bgColor:Int
        if(item?.nt_bgcolor == null || item.nt_bgcolor.isEmpty()){
            bgColor = ContextCompat.getColor(context, R.color.widget_list_bkgnd)
        }else{
            bgColor = Color.parseColor("#${item.nt_bgcolor}")
        }

        val root = holder.getView<RelativeLayout>(
            R.id.root
        )
        val rl_title_container = holder.getView<RelativeLayout>(
            R.id.rl_title_container
        )
        val rl_title = holder.getView<RelativeLayout>(
            R.id.rl_title
        )
        val iv_title_bkgnd = holder.getView<ImageView>(
            R.id.iv_title_background
        )
        val tv_title = holder.getView<TextView>(
            R.id.tv_title
        )
        val rl_content = holder.getView<RelativeLayout>(
            R.id.rl_content
        )
        val iv_content_bkgnd = holder.getView<ImageView>(
            R.id.iv_content_background
        )
        val rv_content = holder.getView<RecyclerView>(
            R.id.rv_content
        )

        // A new inner adapter is built on every bind, so a recycled cell is tied to the current
        // note. Its click handler reports the outer root view and position, so a tap on any line
        // acts like a tap on the whole note.
        val contentAdapter:NoteContentAdapter = NoteContentAdapter(item)
        contentAdapter.setOnItemClickListener{
            _,_,_->onItemClick(root,position)
        }
        rv_content.layoutManager = LinearLayoutManager(context)
        rv_content.adapter = contentAdapter

        // A null or empty title collapses the whole title container, and GONE takes no layout
        // space.
        if(item?.nt_title.isNullOrEmpty()){
            rl_title_container.visibility = View.GONE
        }else{
            val mark = MarkDown(item!!.nt_title)
            tv_title.text = mark.mkText.trim()
            tv_title.setTextColor(textColor)
            rl_title_container.visibility = View.VISIBLE
        }
        var content = ""
        content = item?.nt_content ?: content
        setContentLines(contentAdapter, content, textColor);

        // If the drawable cannot be loaded, bg stays null and the root ends up with no background.
        var bg = ContextCompat.getDrawable(context, R.drawable.widget_item_bkgnd)
        if (bg != null) {
            bg.overrideColor(bgColor)
        }
        root.background = bg

        // Setting alpha to 0 makes both background images fully transparent, so only the recolored
        // root background shows.
        iv_title_bkgnd.setColorFilter(Color.BLACK)
        iv_title_bkgnd.imageAlpha = 0

        iv_content_bkgnd.imageAlpha = 0

    }

    override fun onCreateViewHolder(
        context: Context,parent: ViewGroup,viewType: Int
    ): QuickViewHolder {
        return QuickViewHolder(R.layout.item_note_config,parent)
    }

    private fun setContentLines(contentAdapter: NoteContentAdapter, content: String, defaultTextColor: Int) {
        val contentLines: List<String> = content.lines()
        if(contentLines.isEmpty()) return

        // For example, the lines "a", "", "bc" give LineData("a",0,1) and LineData("bc",2,4).
        // Blank lines are skipped without advancing index, and each kept line that is not the raw
        // last line adds one for its newline.
        val tmpList = ArrayList<LineData>()
        var index = 0
        var tmpContent = ""
        val max = contentLines.size
        for (i in 0 until max) {
            val s:String = contentLines[i]
            val mark = MarkDown(s)
            val trim = mark.mkText.trim()
            val len = trim.length
            if(len > 0){
                val nInd = index + len
                val color = mark.mkTextColor ?: defaultTextColor
                val data = LineData(trim,index,nInd,color,mark.mkStrike)
                if(i < contentLines.size - 1){
                    tmpContent += trim + "\n"
                    index = nInd + 1
                } else {
                    tmpContent += trim
                }
                tmpList.add(data)

                // at most 8 lines or 180 characters
                if(tmpList.size >= 8 || tmpContent.length > 180){
                    if (i < contentLines.size - 1){
                        data.mText += "..."
                    }
                    break;
                }
            }
        }

        contentAdapter.submitList(tmpList)
    }
}
