package com.meltarel.milkrecordkeepingapp.models

/**
 * The signed-in user, kept in shared preferences and in the users collection. A new User has
 * empty fields, which counts as signed out.
 */
class User {
    var id: String = ""
    var name: String = ""
    var phoneNo: String = ""
    var cityOrVillage: String = ""
}
