/*
 * Reads and writes MilkManInfo rows: it counts, inserts and updates them, looks up milk rates, and
 * lists milk men by status. getAllMilkMans filters on status 1.
 */
package com.meltarel.milkrecordkeepingapp.db.DAOs

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

import com.meltarel.milkrecordkeepingapp.db.Entities.MilkManInfoEntity

@Dao
interface MilkManInfoDao {
    @Query("SELECT count(*) FROM MilkManInfo")
    fun totalRecords(): Int

    /**
     * Returns the row id of the newly inserted row.
     */
    @Insert
    fun insert(milkManInfoEntity: MilkManInfoEntity?): Long

    @Update
    fun update(milkManInfoEntity: MilkManInfoEntity?): Int

    /**
     * Uses limit 1 with no ORDER BY, so the rate comes from whichever row SQLite returns first.
     */
    @Query("SELECT milkRate from MilkManInfo limit 1")
    fun getMilkRate(): Float

    @Query("SELECT milkRate from MilkManInfo where id = :milkManId limit 1")
    fun getMilkRate(milkManId: Int): Float

    @Query("SELECT * from MilkManInfo where status = :statusParam")
    fun getMilkMansByStatus(statusParam: Int): MutableList<MilkManInfoEntity>

    @Query("SELECT * from MilkManInfo where status = 1")
    fun getAllMilkMans(): MutableList<MilkManInfoEntity>

    @Query("SELECT * from MilkManInfo limit 1")
    fun getFirstMilkMan(): MilkManInfoEntity
}
