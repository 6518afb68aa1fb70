/*
 * Shows a patient's billing statements, either as a list or by opening a single statement's PDF
 * straight away. Statements come either parceled in the launching intent or, when the intent asks
 * for a web load, from a billing-account-details request whose callback fills the same fields.
 * onCreate reads the extras. onContentUnavailable then either starts that request or calls
 * populateView directly, and isContentAvailable reports the m_loaded flag that both paths set.
 * Each PDF opens with request code 1; a result of 1 marks that statement viewed and collects its
 * bill number, and finish returns those numbers to the caller as "readIDs".
 */
package epic.mychart.android.library.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.MyChartTextView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.general.ProxyUser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class RecentStatementActivity extends TitledMyChartActivity
{
    /**
     * Raw list of Statement objects, indexed by list position. It is set in onCreate from the
     * intent or replaced by m_detailListener after a web load.
     */
    private ArrayList m_Statements;
    private StatementListAdapter m_adapter;
    private Statement m_selectedStatement;
    /**
     * Position of the statement last opened. markStatementViewed reads it after the PDF activity
     * returns, so it must be set before openStatementPdf is called.
     */
    private int m_selectedIndex;
    /**
     * Account ID and type are copied from the first statement only; if either is null once
     * statements exist, an error is shown.
     */
    private String m_statementAccountID;
    private boolean m_shouldLoadFromWeb;
    private String m_accountId;
    private String m_accountIdType;
    private boolean m_pdfAllowed;
    /**
     * Bill numbers of statements viewed while this screen is open. Because it is a set, viewing
     * the same statement twice records it once.
     */
    private final Set<String> m_readIDs = new HashSet<>();

    private BillSummary.BillingAccountType m_accountType;
    /**
     * True when more statements exist than can be viewed here. It forces the list view and shows
     * the extra notice text.
     */
    private boolean m_HasUnviewableStatements;

    /**
     * Set once populateView or setupListView has prepared the screen; isContentAvailable returns
     * it.
     */
    private boolean m_loaded;

    @Override
    public int getLayoutResource()
    {
        return R.layout.wp_bil_recent_statements;
    }

    /**
     * Sets up the recent statement activity
     */
    @Override
    public void initialize()
    {
        this.setTitle(getString(R.string.wp_billing_recentstatementstitle));
        m_pdfAllowed = true;

        // if the account type that is coming in intent is PB and member don't have Sec Pt for PB then set pdfallowed to false;
        if (m_accountType == BillSummary.BillingAccountType.PB && !ProxyUser.hasSecurityPointForUser("PBSTMTDTL", ProxyUser.getCurrentUserOrNull())) {
            m_pdfAllowed = false;
        }

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            // Without an organization theme, the container keeps its layout background.
            findViewById(R.id.RecentStatements_Container).setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
    }

    /**
     * Finishes the activity with a result of RESULT_OK and the IDs of the read statements in an intent extra
     */
    @Override
    public void finish()
    {
        // The launching intent itself is reused as the result, so the extras sent in come back
        // alongside readIDs.
        Intent result = getIntent();

        // An empty set gives an empty array, never null, so the caller always finds the extra.
        String[] idArray = m_readIDs.toArray(new String[m_readIDs.size()]);
        result.putExtra("readIDs", idArray);

        setResult(RESULT_OK, result);
        super.finish();
    }

    @Override
    public boolean handleRetainedObject(Object obj)
    {
        return false;
    }

    @Override
    public Object getRetainedState()
    {
        return null;
    }

    @Override
    public void loadState(Bundle savedInstanceState)
    {
    }

    @Override
    public void saveState(Bundle outState)
    {
    }

    @Override
    public void onCreate(Bundle b)
    {
        super.onCreate(b);
        Intent curIntent = getIntent();
        Bundle intentExtras = curIntent.getExtras();

        if(intentExtras != null)
        {
            // Without extras, m_shouldLoadFromWeb stays false and m_Statements stays null.
            m_shouldLoadFromWeb = intentExtras.getBoolean("ShouldLoadStatementsFromWeb", false);
            if(m_shouldLoadFromWeb)
            {
                m_accountId = intentExtras.getString("AccountID");
                m_accountIdType = intentExtras.getString("AccountIdType");
            }
            else
            {
                m_Statements = intentExtras.getParcelableArrayList("Statements");
                m_HasUnviewableStatements = intentExtras.getBoolean("HasUnviewableStatements");
                // An empty or missing list leaves the account ID and type null, which
                // onContentUnavailable treats as an error.
                if (m_Statements != null && m_Statements.size() > 0) {
                    Statement statement = (Statement) m_Statements.get(0);
                    m_statementAccountID = statement.getAccountId();
                    m_accountType = statement.getAccountType();
                }
            }
        }
    }

    /**
     * sets up the list view using the loaded statements
     */
    private void setupListView(boolean pdfEnabled)
    {
        // The adapter is given m_Statements itself, so setViewed changes show after
        // notifyDataSetChanged without rebuilding the adapter.
        m_adapter = new StatementListAdapter(RecentStatementActivity.this,
                R.layout.wp_bil_recent_statement_list_item,
                m_Statements,
                pdfEnabled);

        ListView listView = (ListView)findViewById(R.id.RecentStatments_HeaderList);
        listView.setAdapter(m_adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The tapped position is stored first so that markStatementViewed can find this
                // statement when the PDF activity returns.
                RecentStatementActivity.this.m_selectedIndex = position;
                RecentStatementActivity.this.m_selectedStatement = (Statement)RecentStatementActivity.this.m_Statements.get(position);
                openStatementPdf(RecentStatementActivity.this.m_selectedStatement);
            }
        });

        listView.setNestedScrollingEnabled(true);
        listView.startNestedScroll(0);
        m_loaded = true;
    }

    private void openStatementPdf(Statement statement)
    {
        Intent viewIntent = BillingStatementPdfActivity.createIntent(this, statement);
        // Request code 1 is the value onActivityResultHandled checks.
        startActivityForResult(viewIntent, 1);
    }

    /**
     * If the current statement has been viewed, mark as read and notifies adapter
     */
    @Override
    public void onActivityResultHandled(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResultHandled(requestCode, resultCode, data);
        if(requestCode == 1) {
            // Result code 1 means the PDF was viewed. Any other result only closes this screen
            // when it holds a single viewable statement, since populateView built no list in that
            // case.
            if (resultCode == 1) {
                markStatementViewed();
            } else {
                finishIfSingleStatement();
            }
        }
    }

    /**
     * Refreshes the list when statements are present
     */
    @Override
    public void onContentReady()
    {
        if(m_Statements.size() > 0)
        {
            if(m_adapter != null)
                m_adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean isContentLoaded()
    {
        // Always reports unloaded content.
        return false;
    }

    @Override
    public void onContentUnavailable()
    {
        if(m_shouldLoadFromWeb)
        {
            // Web mode: the statements arrive later through m_detailListener, which calls
            // populateView itself, so this path returns here.
            BillingRequests.loadBillingAccountDetails(m_detailListener, true, "000", 0, m_accountId, m_accountIdType);
            return;
        }
        else
        {
            if(m_statementAccountID == null || m_accountType == null)
            {
                showError(null, true);
            }
            populateView();
        }
    }

    private void finishIfSingleStatement() {
        if (m_Statements != null) {
            // Example: one viewable statement with PDFs allowed opens straight to its PDF; on
            // return the user goes back to the caller instead of to a screen with no list.
            if (m_Statements.size() == 1 && !m_HasUnviewableStatements) {
                finish();
            }
        }
    }

    private void populateView()
    {
        // The list is shown when there is more than one statement, when unviewable statements
        // exist, or when PDFs are not allowed; the adapter's PDF flag mirrors m_pdfAllowed.
        // Otherwise the single statement is preselected at index 0.
        if(m_Statements.size() > 1 || m_HasUnviewableStatements || !m_pdfAllowed)
            setupListView(m_pdfAllowed);
        else
        {
            m_selectedIndex = 0;
            m_selectedStatement = (Statement) m_Statements.get(0);
        }

        if (m_HasUnviewableStatements) {
            MyChartTextView view = (MyChartTextView)findViewById(R.id.RecentStatements_NonPDFAvailable);
            view.setVisibility(View.VISIBLE);
            view.setText(R.string.wp_billing_morewebstatements);
        }

        // Example: with one statement and no unviewable ones, allowed PDFs open at once, while a
        // disallowed PDF leaves that statement shown in the list.
        if(m_Statements.size() == 1 && !m_HasUnviewableStatements && m_pdfAllowed)
        {
            openStatementPdf(m_selectedStatement);
        }

        m_loaded = true;
    }

    @Override
    public boolean isContentAvailable()
    {
        return m_loaded;
    }

    private void markStatementViewed()
    {
        if(m_Statements != null)
        {
            // The index comes from the last tap, or is 0 when populateView preselected the only
            // statement.
            Statement currentStatement = (Statement) m_Statements.get(m_selectedIndex);
            currentStatement.setViewed(true);
            if (m_readIDs != null)
                m_readIDs.add(((Statement) m_Statements.get(m_selectedIndex)).getBillNumber());
        }

        if(m_adapter != null)
        {
            m_adapter.notifyDataSetChanged();
        }

        // Closes the screen after the only statement is viewed, returning its bill number in
        // readIDs.
        finishIfSingleStatement();
    }

    /**
     * Receives the web-loaded account details and fills the same fields that onCreate fills in
     * intent mode, then builds the view.
     */
    private BillingRequests.BillDetailCallback m_detailListener = new BillingRequests.BillDetailCallback() {

        @Override
        public void onBillDetailLoaded(BillDetail bill) {
            m_Statements = bill.getStatements().getItems();
            // The unviewable flag is taken from the bill before the list is checked.
            m_HasUnviewableStatements = bill.isUnviewableStatementsAvailable();
            if(m_Statements != null)
            {
                if (m_Statements.size() > 0) {
                    m_statementAccountID = ((Statement) m_Statements.get(0)).getAccountId();
                    m_accountType = ((Statement) m_Statements.get(0)).getAccountType();
                    if (m_statementAccountID == null || m_accountType == null)
                        showError(null, true);
                }
                populateView();
            }
            else
            {
                // A null statement list skips populateView, so m_loaded stays false.
                showError(null, true);
            }
        }

        @Override
        public void onError(ServiceResponse response) {
            showError(response, true);
        }
    };

    /**
     * Builds an intent for the statements already loaded, parceled into the intent.
     */
    public static Intent createIntent(Context context, ArrayList<Statement> statements, boolean hasUnviewableStatements)
    {
        Intent intent = new Intent(context, RecentStatementActivity.class);
        // Intent mode: each Statement must survive its own writeToParcel and Parcel-constructor
        // round trip.
        intent.putExtra("ShouldLoadStatementsFromWeb", false);
        intent.putParcelableArrayListExtra("Statements", statements);
        intent.putExtra("HasUnviewableStatements", hasUnviewableStatements);

        return intent;
    }

    /**
     * Web mode: only the account ID and ID type are passed, and the statements are fetched in
     * onContentUnavailable.
     */
    public static Intent createIntent(Context context, String accountId, String accountIdType)
    {
        Intent intent = new Intent(context, RecentStatementActivity.class);
        intent.putExtra("ShouldLoadStatementsFromWeb", true);
        intent.putExtra("AccountID", accountId);
        intent.putExtra("AccountIdType", accountIdType);

        return intent;
    }
}
