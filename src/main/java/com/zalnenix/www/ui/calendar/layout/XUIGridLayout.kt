/*
 * Lays out child views as a grid of row by column cells, where each child's tag,
 * row*ROWVALUE+column, picks its cell, and asks an IGridDelegate to create, refresh or delete cell
 * items and whether each column is shown. onMeasure fills mapColumnMaxWidth, mapRowMaxHeight,
 * mapShowColumn and, in normal mode, mapSize, and onLayout reads these maps back with !!, so a
 * layout must follow a measure pass with the same row and column counts. Columns and rows with a
 * positive LayoutParams size keep it, and the rest share whatever width and height is left. With
 * autoSizeY, row heights come from measuring the children, and the view grows taller than offered
 * when the rows do not fit; otherwise it takes exactly the size it is offered.
 */
package com.zalnenix.www.ui.calendar.layout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.zalnenix.www.base.common.AppInfo
import com.zalnenix.www.base.utils.DimenUtils
import com.zalnenix.www.ui.calendar.base.IGridDelegate
import org.litepal.LitePalApplication
import kotlin.math.max

/**
 * 每个元素设置Tag,由Tag(行*ROWVALUE+列)决定在哪个位置
 *
 * 可以自动计算带文字的九宫格表格
 * 注意,规定左上角坐标是(0,0),都需要在getTag()处获取*/
class XUIGridLayout @JvmOverloads constructor(context: Context,
                                     attrs: AttributeSet? = null,
                                     defStyleAttr: Int = 0)
    : ViewGroup(context, attrs, defStyleAttr)
{

    companion object {
        /**
         * Packs a cell into one Int tag: row 2, column 3 gives 2000003. Column indexes must stay
         * below this value or tags from different rows collide, and rows above 2147 overflow Int.
         */
        val ROWVALUE = 1000000  //以很大的数代表  对于同一行或者同一列
    }

    /**
     * Picks the measure and layout path: true sizes rows from the children's measured content,
     * false from LayoutParams heights plus the leftover space.
     */
    var autoSizeY = false

    var nCellMaxHeight = 0f
    var nCellMaxWidth = 0f
    /**
     * When null, no items are created or deleted and every column is shown.
     */
    var delegate:IGridDelegate?=null
    /**
     * X position of the first column in layout; also subtracted from the width that columns
     * without a set width share.
     */
    var leftMargin = 0f       //左边距

    /**
     * Create, recreate and clear do nothing unless both row and column are at least 1.
     */
    var row = 1    //行
    var column = 1 //列

    /**
     * Gaps between adjacent rows and columns; the init block sets both to 1dp.
     */
    var rowSpace = 0f
    var columnSpace = 0f

    /**
     * Filled during measure and read in layout. A hidden column gets no width entry, and mapSize
     * is keyed by packed tag.
     */
    var mapRowMaxHeight:MutableMap<Int,Float> = mutableMapOf()
    var mapColumnMaxWidth:MutableMap<Int,Float> = mutableMapOf()
    var mapSize:MutableMap<Int,FloatSize> = mutableMapOf()

    init {
        rowSpace = DimenUtils.dp2px(LitePalApplication.getContext(), 1f).toFloat()
        columnSpace = DimenUtils.dp2px(LitePalApplication.getContext(), 1f).toFloat()
    }

    /**
     * Runs initGrid each time the drawable state is built and returns the state from super
     * unchanged.
     */
    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        val retValue = super.onCreateDrawableState(extraSpace)
        initGrid()
        return retValue
    }


    //获取一格九宫格格子的宽度  (屏幕宽度-两侧的边距  和宽度-九宫格分割距离)
    fun GetCellMaxWidth():Float{
        // Subtracts a 17dp margin and columnSpace*column-2 from the visible frame width, divides
        // by column-1, then takes off 2dp. Example, with the dp values at 51 and 6 px, columnSpace
        // 3 and column 4: (1080-51-10)/3-6 ≈ 333.7.
        return (AppInfo.frameVisibleWidth - DimenUtils.dp2px(LitePalApplication.getContext(), 17f)
        -(columnSpace*column-2))/(column-1) -
                DimenUtils.dp2px(LitePalApplication.getContext(), 2f)
    }

    /**
     * Only calls the delegate per cell with its packed tag; this method adds no views itself.
     */
    fun Create9GridElements(){
        if(row< 1||column<1)
            return
        for(i in 0 until  row){
            for(j in 0 until column){
                delegate?.createItem(i,j, i* ROWVALUE +j)
            }
        }
        // Emptied so the next measure rebuilds the sizes for the new cells.
        mapRowMaxHeight.clear()
        mapColumnMaxWidth.clear()

    }

    //重新绘制全部九宫格
    fun ReCreate9GridElements(){
        if(row< 1||column<1)
            return
        //尝试从原有的视图中获取内容
        val mapOldMap = GetChildByTagId()
        // Starts with every existing tag; tags reused by the loop are taken out, and any left over
        // are hidden afterwards.
        val setRemoveValues = mutableSetOf<Int>()
        for(entry in mapOldMap.iterator()){
            setRemoveValues.add(entry.key)
        }
        for(i in 0 until  row){
            for(j in 0 until column){
                val value = i* ROWVALUE +j
                // oldItem is null only when no child has this tag; otherwise it holds the Boolean
                // from remove, so createItem runs only for cells with no existing child.
                val oldItem = if(mapOldMap[value]==null){
                    null
                }else{
                    delegate?.reCreateItem(i,j, value)
                    mapOldMap[value]!!.visibility = View.VISIBLE
                    setRemoveValues.remove(value)
                }
                if(oldItem==null)
                    delegate?.createItem(i,j, value)
            }
        }
        //隐藏不需要的视图
        for(value in setRemoveValues) {
            if(mapOldMap[value]==null){
                continue
            }
            // Children outside the current grid are set GONE, not removed, so a later recreate
            // that grows the grid finds them again by tag.
            mapOldMap[value]!!.visibility = View.GONE
        }
        mapRowMaxHeight.clear()
        mapColumnMaxWidth.clear()
    }


    //清空九宫格上所有的物品   不会重新绘制
    fun Clear9GridElements(){
            // Unlike create and recreate, this leaves the row and column size maps untouched.
            if(row< 1||column<1)
                return
            for(i in 0 until  row){
                for(j in 0 until column){
                    delegate?.deleteItem(i,j, i* ROWVALUE +j)
                }
            }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // super stores a default size first; both branches then replace it through
        // setMeasuredDimension.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if(autoSizeY)
            onAutoSizeYMeasure(widthMeasureSpec,heightMeasureSpec)
        else
            onNormalMeasure(widthMeasureSpec,heightMeasureSpec)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if(autoSizeY)
            onAutoSizeYLayout(changed, l, t, r, b)
        else
            onNormalLayout(changed, l, t, r, b)
    }

    private fun onAutoSizeYMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int){
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        //1.收集列的信息
        val mapChild= GetChildByTagId()
        mapColumnMaxWidth.clear()      //清空所有列的信息
        mapColumnMaxWidth.clear()
        mapShowColumn.clear()
        var columnWidthSum = 0f        //所有列宽度的综合  用来计算是否可以容纳下所有指定的子节点
        var columnUnspecifiedCount = 0  //没有指定列的宽度的列数
        // A column is hidden only when the delegate explicitly returns false. Hidden columns get
        // no width entry and are not counted below.
        for (i in 0 until column) {

            //是否需要显示本列
            if (delegate?.showColumn(i) != false) {
                mapShowColumn[i] = true
            } else {
                mapShowColumn[i] = false
                continue
            }

            var columnWidth = 0f
            for (j in 0 until row) {       //收集本列的数据  确定本列的列宽
                val view = mapChild[j * ROWVALUE + i]
                if (view == null || view.visibility == View.GONE)  //跳过隐藏的view
                    continue
                //采用布局文件里设置的列宽
                val cellWidth = view.layoutParams.width
                // Not a maximum: the last visible child down the column with a positive width
                // decides it, and negative MATCH_PARENT or WRAP_CONTENT values are ignored.
                if (cellWidth > 0) {
                    columnWidth = cellWidth.toFloat()
                }
            }
            if (columnWidth == 0f) {
                columnUnspecifiedCount++
            }
            // Each shown column adds its width plus one space; one space is taken back below so
            // only the gaps between columns count.
            columnWidthSum += columnSpace + columnWidth
            mapColumnMaxWidth[i] = columnWidth
        }
            //未指定宽度的列均分剩余的宽度(全部的尺寸-指定列的宽度和间隔-左边距)
        var unspecifiedWidth = (widthSize-(if(columnWidthSum>0) columnWidthSum-columnSpace else columnWidthSum)-leftMargin)/columnUnspecifiedCount
        // Example: widthSize 1000, leftMargin 20, columnSpace 2, shown widths 300, 0, 0: the sum
        // 306 less one space is 304, so each unset column gets (1000-304-20)/2 = 338. Hidden
        // columns have no entry and are skipped.
        for (i in 0 until column) {
            if(mapColumnMaxWidth[i]==0f)
                mapColumnMaxWidth[i] = unspecifiedWidth
        }

        //2. 重新计算每行的高度  综合计算每行的高度
        for (i in 0 until row) {
            //遍历一行的每列,从这些站找到高度最高的一个
            var rowHeight = 0f
            for (j in 0 until column) {

                // An explicit layout height is taken even if it is smaller than the content, and
                // the child is measured at it. Other children are measured with up to 10000 px of
                // height. Both are measured at their column's width, or at the shared width in a
                // hidden column.
                val view = mapChild[i * ROWVALUE + j] ?: continue
                //如果有高度,采用高度的设置, 而不采用实际测试的高度,即使设置小于实际测试的高度也可以采用

                if (view.visibility == View.GONE) {  //跳过隐藏的view
                    continue
                }

                val viewHeight: Int = view.layoutParams.height
                val viewWidth = (mapColumnMaxWidth[j] ?: unspecifiedWidth).toInt()
                if (viewHeight > 0) {
                    view.measure(MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY))
                    rowHeight = max(viewHeight.toFloat(), rowHeight)
                } else {
                    //实际测量 采用本列的宽度来作为宽度的测量
                    view.measure(
                        MeasureSpec.makeMeasureSpec(
                            viewWidth,
                            MeasureSpec.EXACTLY
                        ), MeasureSpec.makeMeasureSpec(10000, MeasureSpec.AT_MOST)
                    )
                    rowHeight = max(view.measuredHeight.toFloat(), rowHeight)
                }

            }
            //更新到行结构中
            mapRowMaxHeight[i] = rowHeight
        }
        //2看一下是否需要重新计算每行的高度
        var rowHeightSum = 0f
        // Content height is the row heights plus the gaps between rows.
        for (i in 0 until row){
            mapRowMaxHeight[i]?.let {
                rowHeightSum += it
            }
        }
        rowHeightSum = rowHeightSum + rowSpace * (row - 1)
        // When content is taller than offered, the view reports the content height whatever the
        // height mode was, and every row keeps its measured height.
        if( rowHeightSum>heightSize){
            //说明内容太多,采取变长的措施,先记录全部对齐后的高度
            setMeasuredDimension(widthSize,rowHeightSum.toInt())
            return
        }
        //3 强制设定固定的高度
        var freeSpace = heightSize-(row-1)*rowSpace //空闲的空间
        var restRow = row                       //剩余需要重新排列的row
        val unSpecifyRows = mutableListOf<Int>()               //需要调整的行数
        //将记录排序
        val mapSort = mapRowMaxHeight.toList().sortedByDescending{it.second}.toMap()
        // Example: heightSize 600, rowSpace 0, heights 400, 50, 30: 400 is above 600/3 and is
        // kept, leaving 200 for 2 rows; 50 is not above 100, nor is 30, so both become 200/2 =
        // 100. Once one row fails, the share stops changing and every shorter row fails too.
        for((key,rowHeight) in mapSort.iterator()){
            if(rowHeight>freeSpace/restRow){
                //高于平均高度的行保持原高度
                freeSpace -= rowHeight
                restRow--
            }else{
                unSpecifyRows.add(key)
            }
        }
        //重新计算排出来的未知行的高度
        val hValue = freeSpace/unSpecifyRows.size
        for(unSpec in unSpecifyRows){
            mapRowMaxHeight[unSpec] = hValue
        }
        setMeasuredDimension(widthSize, heightSize)  //确定全部测量数值
    }

    private fun onNormalMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int){
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        //1.收集行的信息
        val mapChild= GetChildByTagId()
        mapColumnMaxWidth.clear()      //清空所有列的信息
        mapColumnMaxWidth.clear()
        mapShowColumn.clear()
        //1.1. 收集需要展示的列
        for (i in 0 until column) {
            //是否需要显示本列
            if (delegate?.showColumn(i)==false) {
                mapShowColumn[i] = false
            } else {
                mapShowColumn[i] = true
            }
        }
        //2. 收集每行的高度
        var rowUnspecifiedCount = 0    //没有指定行的高度的行数
        var rowHeightSum = 0f
        // Unlike a column, a row takes the largest positive height among its visible children in
        // shown columns.
        for(i in 0 until row){
            var rowHeight = 0f
            for(j in 0 until column){
                //本列如果需要隐藏,忽略
                if(mapShowColumn[j]==false)
                    continue
                val view = mapChild[i * ROWVALUE + j]
                if (view == null || view.visibility == View.GONE)  //跳过隐藏的view
                    continue
                //采用布局参数中设置的高度
                val rowHeightVal = view.layoutParams.height
                if(rowHeightVal>0)
                    rowHeight = Math.max(rowHeight,rowHeightVal.toFloat())
            }
            if(rowHeight==0f)
                rowUnspecifiedCount++
            mapRowMaxHeight[i] = rowHeight
            // rowSpace is added after every row, so one space is taken back when the leftover
            // height is worked out.
            rowHeightSum += rowHeight + rowSpace  //每行结束添加间隔
        }


        //1.2. 收集列的信息, 以及每列宽度的综合
        var columnWidthSum = 0f        //所有列宽度的综合  用来计算是否可以容纳下所有指定的子节点
        var columnUnspecifiedCount = 0  //没有指定列的宽度的列数
        for (i in 0 until column) {
            //是否需要显示本列
            if (mapShowColumn[i]==false) {
                continue
            }
            var columnWidth = 0f
            for (j in 0 until row) {       //收集本列的数据  确定本列的列宽
                val view = mapChild[j * ROWVALUE + i] ?: continue
                if (view.visibility == View.GONE)  //跳过隐藏的view
                    continue
                val cardViewWidth = view.layoutParams.width
                if (cardViewWidth >0) {
                    columnWidth = cardViewWidth.toFloat()
                }
            }
            if (columnWidth == 0f) {
                columnUnspecifiedCount++
            }
            columnWidthSum += columnSpace + columnWidth
            mapColumnMaxWidth[i] = columnWidth
        }

        //屏幕宽度减去最左边的边框长度,和指定列的宽度及间隔  等于每个未指定的列所占的宽度
        var unspecifiedWidth =  (widthSize- (if(columnWidthSum>0) columnWidthSum-columnSpace else columnWidthSum)-leftMargin)/columnUnspecifiedCount

        //屏幕高度 减去所有指定的行高 等于剩余的行高
        var unspecifiedHeight =  (heightSize-if(rowHeightSum>0) rowHeightSum-rowSpace else rowHeightSum)/rowUnspecifiedCount
        for (i in 0 until column) {
            if(mapColumnMaxWidth[i]==0f)
                mapColumnMaxWidth[i] = unspecifiedWidth
        }
        // Example: heightSize 500, rowSpace 2, heights 100, 0, 0: rowHeightSum is 106, less one
        // space 104, so each unset row gets (500-104)/2 = 198.
        for (i in 0 until row) {
            if(mapRowMaxHeight[i]==0f)
                mapRowMaxHeight[i] = unspecifiedHeight
        }
        //读入列信息到每个元素
        for(i in 0 until row){
            for(j in 0 until column){
                // Hidden columns and GONE children are not skipped here: they still get a mapSize
                // entry and a measure call, with unspecifiedWidth when the column has no width
                // entry.
                val view = mapChild[i * ROWVALUE + j] ?: continue
                //读入布局参数中的宽和高
                var childWidth = view.layoutParams.width.toFloat()
                // Negative values mean MATCH_PARENT or WRAP_CONTENT and take the cell size; a set
                // width or height, even 0, is kept.
                var childHeight = view.layoutParams.height.toFloat()
                //如果没有设定值,采用格子高宽
                if(childWidth<0){
                    childWidth = mapColumnMaxWidth[j] ?: unspecifiedWidth
                }
                if(childHeight<0)
                    // Every row index below row was given a height above, so this !! holds.
                    childHeight = mapRowMaxHeight[i]!!

                val size = FloatSize(childWidth.toFloat(), childHeight.toFloat())
                // measureChild treats the two EXACTLY specs as this layout's limits and combines
                // them with the child's LayoutParams and this view's padding, so a WRAP_CONTENT
                // child is measured at most at the cell size.
                mapSize[i * ROWVALUE + j] = size
                //完成测量
                measureChild(view,MeasureSpec.makeMeasureSpec(childWidth.toInt(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(childHeight.toInt(), MeasureSpec.EXACTLY))
            }
        }
        // Width and height are taken from the specs whatever their mode.
        setMeasuredDimension(widthSize, heightSize)      //自身的大小和父节点给的大小保持一致

    }


    private fun onAutoSizeYLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int){
        // Rows start at leftMargin and the first row at 0, so this view's padding is not applied.
        var childLeft = leftMargin
        val mapChild = GetChildByTagId()
        var top = 0f
        //按照长宽放设置元素的位置
        for(i in 0 until row){

            val height = mapRowMaxHeight[i]!!
            for(j in 0 until column){
                // Hidden columns take no horizontal space.
                if(mapShowColumn[j]!=true)    //不显示本列
                    continue
                val vTag = i * ROWVALUE + j
                // A cell with no child skips the childLeft advance, so later cells in that row
                // move left by this column's width.
                if(mapChild[vTag]==null)
                    continue
                // Each child gets the full cell size, which can differ from its measured height
                // when short rows were stretched to an even share.
                val width = mapColumnMaxWidth[j]!!

                val view = mapChild[vTag]
                //注意,规定左上角坐标是(0,0)
                view?.layout(childLeft.toInt(),top.toInt(),(childLeft + width.toInt()).toInt(), (top + height.toInt()).toInt())
                childLeft += width + columnSpace
            }
            // The next row starts below this row's height plus one rowSpace.
            top += height + rowSpace
            childLeft =  leftMargin
        }
    }

    private fun onNormalLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int){
        var childLeft = leftMargin
        val mapChild = GetChildByTagId()
        var top = 0f
        //按照长宽放设置元素的位置
        for(i in 0 until row){

            for(j in 0 until column){
                if(mapShowColumn[j]!=true)    //不显示本列
                    continue
                val vTag = i * ROWVALUE + j
                // A tag with no mapSize entry skips the advance, like a missing child in the
                // auto-size path.
                val size = mapSize[vTag]
                if(size==null)
                    continue
                val view = mapChild[vTag]
                //注意,规定左上角坐标是(0,0)
                view?.layout(childLeft.toInt(),top.toInt(),(childLeft + size.cx.toInt()).toInt(),(top + size.cy.toInt()).toInt())
                // The next cell starts after the column width, not the child's own width, so a
                // child with a smaller set size leaves the rest of its cell empty.
                childLeft += mapColumnMaxWidth[j]!! + columnSpace
            }
            top += mapRowMaxHeight[i]!! + rowSpace
            childLeft =leftMargin
        }
    }

    internal fun initGrid(){

    }

    /**
     * Builds the tag-to-view index fresh on each call. Untagged children are skipped, a tag that
     * is not an Int throws ClassCastException, and with duplicate tags the later child wins.
     */
    fun  GetChildByTagId():MutableMap<Int,View>{

        val mapChild = mutableMapOf<Int,View>()

        for(i in 0 until childCount){
            val view = getChildAt(i)
            val viewTag = view.tag
            viewTag ?: continue
            mapChild[viewTag as Int] = view
        }
        return mapChild
    }
    //对应的坐标  代表第几列
    val mapShowColumn:MutableMap<Int,Boolean> = mutableMapOf()
}
