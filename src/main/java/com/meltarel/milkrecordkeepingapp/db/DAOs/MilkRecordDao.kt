/*
 * Queries and changes MilkRecords rows, either across all milk men or for one milk_man_id. Range
 * queries match milk_taken_date inclusively at both ends and list rows by date, then by milk_time
 * within a day.
 */
package com.meltarel.milkrecordkeepingapp.db.DAOs

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

import com.meltarel.milkrecordkeepingapp.db.Entities.MilkRecordEntity

@Dao
interface MilkRecordDao {

    @Insert
    fun insert(milkRecordEntity: MilkRecordEntity): Long

    @Query("SELECT count(id) FROM MilkRecords")
    fun totalRecords(): Int

    @Update
    fun update(milkRecordEntity: MilkRecordEntity): Int

    /**
     * startDate and endDate must be in the same form as the stored milk_taken_date values, since
     * BETWEEN compares them directly rather than as parsed dates.
     */
    @Query("SELECT * FROM MilkRecords WHERE milk_taken_date BETWEEN :startDate AND :endDate ORDER BY milk_taken_date ASC, milk_time ASC")
    fun getMilkRecord(startDate: String, endDate: String): MutableList<MilkRecordEntity>

    @Query("SELECT * from MilkRecords where milk_taken_date BETWEEN :startDate AND :endDate AND milk_man_id = :milkManId ORDER BY milk_taken_date ASC, milk_time ASC")
    fun getMilkRecord(
        milkManId: Int,
        startDate: String,
        endDate: String
    ): MutableList<MilkRecordEntity>

    /**
     * Room matches the row to delete by the primary key of the given entity.
     */
    @Delete
    fun deleteMilkEntry(milkRecordEntity: MilkRecordEntity)

    @Update
    fun updateMilkEntry(milkRecordEntity: MilkRecordEntity)

    @Query("SELECT * from MilkRecords limit 1")
    fun getFirstMilkRecord(): MilkRecordEntity

    @Query("SELECT * from MilkRecords")
    fun getAll(): MutableList<MilkRecordEntity>

    /**
     * SQLite's sum gives NULL, not zero, when no row falls in the range.
     */
    @Query("SELECT sum(milk_quantity) from MilkRecords where milk_taken_date BETWEEN :startDate AND :endDate")
    fun getTotalMilkQty(startDate: String, endDate: String): Float

    @Query("SELECT sum(milk_quantity) from MilkRecords where milk_taken_date BETWEEN :startDate AND :endDate AND milk_man_id = :milkManId")
    fun getTotalMilkQty(milkManId: Int, startDate: String, endDate: String): Float
}
