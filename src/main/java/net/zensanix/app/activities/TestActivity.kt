/*
 * An activity with no behaviour of its own beyond AppCompatActivity.
 */
package net.zensanix.app.activities

import androidx.appcompat.app.AppCompatActivity

class TestActivity : AppCompatActivity()
