// Stand-in for Firebase's Firebase ktx entry object (push service, not rebuilt): the receiver of Firebase.messaging.
package com.google.firebase.ktx

object Firebase
