/*
 * Exercises the fees list, its receipt screen and the grouping done by FeesListFragment.setList,
 * with a student signed in against fresh portal data. openFees waits until the fragment's adapter
 * holds three rows fetched from the portal. rows then lays the list out by hand so that row can
 * return bound view holders. The first test reads and taps rows, follows a paid row into
 * FeesRecieptActivity, refreshes after changing the portal data, and ends by letting a fees reply
 * arrive after the screen is destroyed. The second test sets mValues directly and calls setList,
 * so its totals need no network call.
 */
package com.valvirix.sactin

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valvirix.sactin.Fees.*
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FeesTest {
    @get:Rule val portal = PortalRule()

    /**
     * Kept in a field so that leaveBeforeReply can pause, stop and destroy the same controller
     * that openFees created.
     */
    private lateinit var screen: ActivityController<FeesActivity>

    private fun openFees(): Pair<FeesActivity, FeesListFragment> {
        signInStudent()
        screen = Robolectric.buildActivity(FeesActivity::class.java).setup()
        val a = screen.get()
        val f = a.supportFragmentManager.findFragmentById(R.id.container) as FeesListFragment
        // The default portal data is expected to yield three rows: two installments and one custom
        // fee.
        waitUntil { f.adapter?.itemCount == 3 }
        return a to f
    }

    /**
     * Measures and lays out the list at a fixed 1000 by 4000 pixels so that every row gets bound
     * to a view holder. findViewHolderForAdapterPosition returns null for a row that has not been
     * laid out, which would make the cast in row fail. Call this again after the data changes.
     */
    private fun FeesActivity.rows(): RecyclerView =
        findViewById<RecyclerView>(R.id.recyclerView).apply { measure(0, 0); layout(0, 0, 1000, 4000) }

    private fun RecyclerView.row(i: Int) = findViewHolderForAdapterPosition(i) as FeesListAdapter.ViewHolder

    /**
     * For installments, the description slot is expected to hold the installment total and the
     * amount slot what is still owed. For the custom fee, these slots show its own description and
     * amount.
     */
    private fun FeesListAdapter.ViewHolder.texts() = listOf(textViewFeeCategory, textViewDescription,
        textViewAmount, textViewStudentName, textViewDueDate).map { it.text.toString() }

    private fun text(a: android.app.Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    @Test
    fun feesListPayRefreshAndReceipt() {
        val (a, f) = openFees()
        assertEquals("Fees", a.findViewById<Toolbar>(R.id.toolbarLayout).title)
        // The header starts at 1050, the same amount the Term 2 row shows as owed.
        assertEquals("₹ 1050.0", text(a, R.id.textViewAmount))
        var rv = a.rows()
        val paid = rv.row(0)
        // Term 1 is fully paid: its total of 1350, 0 owed, "Fees Paid" in the date slot, and no
        // pay button.
        assertEquals(listOf("Term 1", "₹ 1350.0", "₹ 0.0", "Anu Joseph", "Fees Paid"), paid.texts())
        assertEquals(View.GONE, paid.buttonPay.visibility)
        val part = rv.row(1)
        // Term 2 is part paid, with 1050 of its 1250 still owed, yet its pay button is also
        // expected to be hidden.
        assertEquals(listOf("Term 2", "₹ 1250.0", "₹ 1050.0", "Anu Joseph", "Last Date 30 Jun, 2026"), part.texts())
        assertEquals(View.GONE, part.buttonPay.visibility)
        assertEquals(listOf("Uniform", "Two sets", "₹ 750.0", "Anu Joseph", "Date 2026-02-01"), rv.row(2).texts())

        a.findViewById<View>(R.id.textViewPayNow).performClick()
        // The header's pay link and a row's pay button are both expected to end in this toast
        // rather than start a payment.
        assertEquals("Online Payment Not Available !", ShadowToast.getTextOfLatestToast())
        // Clears the recorded toast, so the next assertion can only pass if the row button raises
        // the toast again.
        ShadowToast.reset()
        part.buttonPay.performClick()
        assertEquals("Online Payment Not Available !", ShadowToast.getTextOfLatestToast())
        // Tapping rows that are not fully paid is expected to start nothing. The receipt opens
        // from the paid row below.
        part.itemView.performClick(); rv.row(2).itemView.performClick()
        assertNull(shadowOf(a).nextStartedActivity)

        paid.itemView.performClick()
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(FeesRecieptActivity::class.java.name, intent.component!!.className)
        // Starts the receipt from the exact Intent the list sent, so the screen receives the same
        // extras.
        val r = Robolectric.buildActivity(FeesRecieptActivity::class.java, intent).setup().get()
        assertEquals("Term 1", text(r, R.id.textViewInstallment))
        assertEquals("Anu Joseph", text(r, R.id.textViewStudentName))
        val fees = r.findViewById<LinearLayout>(R.id.layoutFees)
        // The receipt is expected to list one text view per fee of the paid installment. Here 850
        // and 500 add up to the 1350 shown in the total line and in the list.
        assertEquals(listOf("Tuition Fee   ₹ 850.0", "Bus Fee   ₹ 500.0"),
            (0 until fees.childCount).map { (fees.getChildAt(it) as TextView).text.toString() })
        assertEquals("Total  ₹ 1350.0", text(r, R.id.textViewTotal))

        // Marks the second fees row of the portal data as paid. The portal copies fee rows from
        // this live data on every request, so the next fetch sees the change.
        portal.server.data.getAsJsonArray("fees")[1].asJsonObject.addProperty("fee_paid_status", 1)
        val swipe = a.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // SwipeRefreshLayout keeps its refresh listener in the private mListener field, and
        // setRefreshing does not call it. The test therefore reads the field by reflection and
        // calls onRefresh as a pull would.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Waits for all three conditions together: the new owed total, a rebuilt list of three
        // rows, and a stopped spinner. This keeps the assertions below from reading a
        // half-finished refresh.
        waitUntil { text(a, R.id.textViewAmount) == "₹ 750.0" && f.adapter!!.itemCount == 3 && !swipe.isRefreshing }
        rv = a.rows()
        // Term 2 now owes 750, which is 300 less than before, and its 1250 total is unchanged.
        assertEquals(listOf("Term 2", "₹ 1250.0", "₹ 750.0"), rv.row(1).texts().take(3))
        assertEquals("Uniform", rv.row(2).texts()[0])
        // A paid installment's row reused for the custom fee shows its amount and no green date.
        val reused = rv.row(0)
        // Binds position 2 into the holder laid out for position 0, as RecyclerView does when it
        // recycles a row. The checks below catch state left over from the paid installment.
        f.adapter!!.onBindViewHolder(reused, 2)
        assertEquals(View.VISIBLE, reused.textViewAmount.visibility)
        assertNotEquals(a.getColor(R.color.green), reused.textViewDueDate.currentTextColor)

        // Sends one more fees request and destroys the screen before its reply runs. The test
        // fails if handling that late reply throws on the main looper.
        leaveBeforeReply(screen) { f.getFees() }
    }

    /**
     * The installment title is T followed by its number and the student name is S followed by its
     * id. type, conc, fine, partial and status stay null unless passed.
     */
    private fun fee(inst: Int, student: Int, amount: Double, type: Int? = null, conc: Double? = null,
                    fine: Double? = null, partial: Double? = null, status: Int? = null) =
        FeesModel(0, "F", inst, InstallmentModel(inst, "T$inst", 0, "", arrayListOf()), student, "S$student",
            amount, type, conc, fine, partial, status, "2026-01-31")

    @Test
    fun setListGroupsAndTotals() {
        val (a, f) = openFees()
        // Replaces the fetched list on the already open fragment and regroups it, so these cases
        // run without the portal.
        f.mValues = arrayListOf(
            fee(1, 11, 1000.0, 1, 150.0, status = 1),
            fee(1, 11, 1000.0, 2, 10.0, 50.0, 200.0),
            fee(1, 12, 400.0, partial = 100.0, status = 1),
            fee(2, 12, 300.0, fine = 20.0, status = 0))
        f.setList()
        // Expected grouping by installment and student, in input order: two rows for student 11 in
        // T1, then one row each for student 12 in T1 and in T2.
        assertEquals(listOf(Triple("T1", 11, 2), Triple("T1", 12, 1), Triple("T2", 12, 1)),
            f.student_fee_list.map { Triple(it.fee_installment, it.student_id, it.feeslist.size) })
        // Expected per group: a total of 1800 with 750 owed for student 11's pair. The status 1
        // row totals 400 with nothing owed. The unpaid T2 row totals 320, its 300 plus a fine of
        // 20, and owes all of it.
        assertEquals(listOf(850.0 + 950.0, 400.0, 320.0), f.student_fee_list.map { it.total_amount })
        assertEquals(listOf(750.0, 0.0, 320.0), f.student_fee_list.map { it.total_unpaid })
        assertEquals(listOf(750.0, 320.0), f.unpaid_fees.map { it.fee_amount })
        // The header is expected to equal 750 plus 320, the owed amounts of the two groups kept in
        // unpaid_fees.
        assertEquals("₹ 1070.0", text(a, R.id.textViewAmount))
        // Expected true here, where a partial of 200 sits on a row without status 1. In the next
        // case the only nonzero partial sits on a status 1 row, and the result is expected to be
        // false.
        assertTrue(f.haspartialpayment())
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.textViewPayNow).visibility)
        val rv = a.rows()
        // The first group, which carries the partial payment, is expected to hide its pay button,
        // while the unpaid T2 row shows one.
        assertEquals(View.GONE, rv.row(0).buttonPay.visibility)
        assertEquals(View.VISIBLE, rv.row(2).buttonPay.visibility)

        f.mValues = arrayListOf(fee(3, 11, 500.0, partial = 0.0), fee(3, 11, 90.0, partial = 40.0, status = 1))
        f.setList()
        assertFalse(f.haspartialpayment())
        assertEquals(1, f.student_fee_list.size)
        // Both T3 rows of student 11 form one group whose total is the plain sum of 500 and 90,
        // since neither has a conc or a fine.
        assertEquals(590.0, f.student_fee_list[0].total_amount, 0.0)
        f.mValues = arrayListOf(fee(3, 11, 90.0, status = 1))
        f.setList()
        // With the only fee paid, the pay link is expected to be hidden and the header to read
        // zero.
        assertEquals(View.GONE, a.findViewById<View>(R.id.textViewPayNow).visibility)
        assertEquals("₹ 0.0", text(a, R.id.textViewAmount))
    }
}
