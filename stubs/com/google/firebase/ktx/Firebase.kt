// Stand-in for the Firebase Kotlin entry point `Firebase`, on which the `firestore` extension hangs.
package com.google.firebase.ktx

object Firebase
