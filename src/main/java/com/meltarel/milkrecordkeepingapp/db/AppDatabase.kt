/*
 * Defines the Room database over the milk-man, milk-record and payment tables and hands out one
 * shared instance. getInstance builds it lazily from the application context and registers both
 * migrations, so a store at version 1 or 2 is upgraded step by step to version 3 before use. Date
 * fields go through DateConverter. destroyInstance only drops the cached reference, so the next
 * getInstance call builds a fresh database object.
 */
package com.meltarel.milkrecordkeepingapp.db

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import com.meltarel.milkrecordkeepingapp.db.DAOs.MilkManInfoDao
import com.meltarel.milkrecordkeepingapp.db.DAOs.MilkManInfoDao_Impl
import com.meltarel.milkrecordkeepingapp.db.DAOs.MilkRecordDao
import com.meltarel.milkrecordkeepingapp.db.DAOs.PaymentDao
import com.meltarel.milkrecordkeepingapp.db.Entities.MilkManInfoEntity
import com.meltarel.milkrecordkeepingapp.db.Entities.MilkRecordEntity
import com.meltarel.milkrecordkeepingapp.db.Entities.PaymentEntity
import com.meltarel.milkrecordkeepingapp.db.TypeConverters.DateConverter

@Database(
    entities = [MilkManInfoEntity::class, MilkRecordEntity::class, PaymentEntity::class],
    exportSchema = false,
    version = 3
)
@TypeConverters(DateConverter::class)
abstract class AppDatabase : RoomDatabase() {

    /**
     * Unlike the two abstract accessors, this builds a new MilkManInfoDao_Impl on this database at
     * every call instead of leaving it to Room.
     */
    fun milkManInfoDao(): MilkManInfoDao = MilkManInfoDao_Impl(this)
    abstract fun milkRecordDao(): MilkRecordDao
    abstract fun paymentDao(): PaymentDao

    companion object {

        /**
         * Cached across calls; it is null until the first getInstance call and again after
         * destroyInstance.
         */
        private var instance: AppDatabase? = null
        var DB_NAME = "MilkRecordDB"

        /**
         * Adds milk_time and status columns to MilkManInfo,
         * milk_man_id and milk_time columns to MilkRecords,
         * and milk_man_id column to Payments.
         */
        val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // SQLite requires a non-null default when adding a NOT NULL column, and that
                // default fills every existing row.
                database.execSQL("ALTER TABLE MilkManInfo ADD COLUMN milk_time INTEGER NOT NULL DEFAULT 0;")
                database.execSQL("ALTER TABLE MilkManInfo ADD COLUMN status INTEGER NOT NULL DEFAULT 1;") //keep status = 1
                database.execSQL("ALTER TABLE MilkRecords ADD COLUMN milk_man_id INTEGER NOT NULL DEFAULT 1;")
                database.execSQL("ALTER TABLE MilkRecords ADD COLUMN milk_time INTEGER NOT NULL DEFAULT 0;")
                database.execSQL("ALTER TABLE Payments ADD COLUMN milk_man_id INTEGER NOT NULL DEFAULT 1;")
                database.execSQL("UPDATE MilkRecords SET milk_man_id = 1") //assign milk_man_id = 1 to all entries
                database.execSQL("UPDATE MilkRecords SET milk_time = 0") //update all entries with milk_time = 0
                database.execSQL("UPDATE Payments SET milk_man_id = 1") //assign milk_man_id = 1 to all payment entries
            }
        }

        /**
         * Adds billing_year column to Payments
         * and fills billing_year for the existing records.
         */
        val MIGRATION_2_3: Migration = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Rows whose billing_month is outside 0 to 11 keep the -1 default after both
                // updates below.
                database.execSQL("ALTER TABLE Payments ADD COLUMN billing_year INTEGER NOT NULL DEFAULT -1;")
                database.execSQL("UPDATE Payments SET billing_year = 2020 WHERE billing_month BETWEEN 7 AND 11;") //billing months 7 to 11 get 2020
                database.execSQL("UPDATE Payments SET billing_year = 2021 WHERE billing_month BETWEEN 0 AND 6;") //billing months 0 to 6 get 2021
            }
        }

        fun getInstance(context: Context): AppDatabase {
            if (instance == null) {
                // The application context is used so the cached database does not hold on to the
                // caller's context.
                instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java, DB_NAME
                )
                    .addMigrations(
                        MIGRATION_1_2,
                        MIGRATION_2_3
                    )
                    .build()
            }
            return instance!!
        }

        fun destroyInstance() {
            instance = null
        }
    }

}
