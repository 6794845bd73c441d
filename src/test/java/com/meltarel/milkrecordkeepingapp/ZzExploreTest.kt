package com.meltarel.milkrecordkeepingapp

import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.meltarel.milkrecordkeepingapp.db.DbUtil
import com.meltarel.milkrecordkeepingapp.db.Entities.MilkManInfoEntity
import com.meltarel.milkrecordkeepingapp.listeners.ResponseListener
import com.meltarel.milkrecordkeepingapp.models.ErrorInfo
import org.junit.Test

class ZzExploreTest : AppTestBase() {
    @Test
    fun explore() {
        signIn()
        var done = false
        DbUtil.insertMilkManInfo(MilkManInfoEntity(name = "Aslam", milk_rate = 50f, morning_milk_qty = 2f), object : ResponseListener<Long> {
            override fun onSuccess(t: Long?) { done = true }
            override fun onError(e: ErrorInfo) {}
        })
        waitUntil { done }
        click(R.id.btn_milk_mans)
        val list = view<RecyclerView>(R.id.list)
        waitUntil("rows") { list.childCount > 0 }
        println("rows " + list.childCount)
        list.getChildAt(0).findViewById<TextView>(R.id.btn_milk_detail).performClick()
        idle()
        println("dest " + activity.mNavController.currentDestination?.label + " title " + view<TextView>(R.id.tv_title).text)
        val sp = view<Spinner>(R.id.sp_year)
        val tabs = view<TabLayout>(R.id.tab_layout)
        println("sp " + sp.selectedItem + " tab " + tabs.selectedTabPosition)
        sp.setSelection(5)
        idle()
        println("sp " + sp.selectedItem + " frag cal " + (currentFragment() as com.meltarel.milkrecordkeepingapp.fragments.MilkDetailFragment).mCalendar.time)
        tabs.getTabAt(2)!!.select()
        idle()
        println("frag cal " + (currentFragment() as com.meltarel.milkrecordkeepingapp.fragments.MilkDetailFragment).mCalendar.time)
    }
}
