// Stand-in server (see StandInServer): the portal's billing: its web pages (the accounts with their pay
// form and the links the app opens natively: statements, paperless, estimates, financial assistance)
// and the library's XML services: the accounts summary, an account's details, a statement (a PDF
// written from the statement's lines), marking a statement viewed, the stored cards, paperless billing
// and payments. From the patient's "billing" in the record's "portal" part: "accounts" (each a
// BillSummary with its "details", a BillDetail), "cards", "PaperlessStatus", "paperless" (the sign-up
// settings), "estimates" and "assistanceApplications". Payments are not rebuilt: every payment is
// declined (kept in "declinedPayments"). Paperless sign-up sets the PaperlessStatus; a financial
// assistance application is kept.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

final class PortalBillingHandler implements Service {

    @Override
    public void register(StandInServer server) {
        String any = Portal.ANY;
        server.route("GET", any + "/{index}/billing/billsandstatements", this::summary);
        server.route("POST", any + "/billing/accountdetails", this::details);
        server.route("POST", any + "/billing/statement", this::statement);
        server.route("POST", any + "/billing/statement/updateviewedstatus", this::viewed);
        server.route("POST", any + "/billing/storedcards", this::cards);
        server.route("POST", any + "/{index}/billing/storedcards", this::cards);
        server.route("POST", any + "/billing/makebillpayment", this::pay);
        server.route("POST", any + "/{index}/billing/makepayment", this::pay);
        server.route("GET", any + "/billing/paperless/signupsettings", this::paperlessSettings);
        server.route("POST", any + "/billing/paperless/updatestatus", this::paperless);
        server.route("GET", "/MyChart/app/accounts", this::accountsPage);
        server.route("POST", "/MyChart/app/accounts", this::payPage);
        server.route("GET", "/MyChart/app/patientestimates", this::estimatesPage);
        server.route("GET", "/MyChart/app/financialassistance", request -> assistancePage(request, false));
        server.route("POST", "/MyChart/app/financialassistance", request -> assistancePage(request, true));
    }

    /** The billing part of the patient of a web page: its web token's user's patient at the index of the address. */
    private static JSONObject webBilling(Request request) {
        JSONObject user = request.record().userForToken(request.query("t"));
        JSONObject patient = user == null ? null : Portal.patient(request, user, request.query("index"));
        if (patient == null) return null;
        JSONObject billing = patient.optJSONObject("billing");
        if (billing == null) Record.put(patient, "billing", billing = new JSONObject());
        return billing;
    }

    /** The accounts: balance, amount due and recent payment, with the pay form and the statement and paperless links. */
    private Reply accountsPage(Request request) throws Exception {
        JSONObject billing = webBilling(request);
        if (billing == null) return Reply.status(401);
        String self = "/MyChart/app/accounts?t=" + enc(request.query("t")) + "&index=" + enc(request.query("index"));
        StringBuilder body = new StringBuilder("<h1>Billing</h1>");
        JSONArray accounts = Portal.list(billing, "accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            JSONObject id = account.optJSONObject("Account");
            body.append("<h2>").append(esc(id.optString("ServiceAreaName"))).append(" account ").append(esc(id.optString("ID"))).append("</h2>")
                    .append("<p>Balance $").append(esc(account.optString("OutstandingBalance"))).append("</p>")
                    .append("<p>Amount due $").append(esc(account.optString("AmountDue"))).append("</p>")
                    .append("<a href=\"").append(esc(self)).append("&mode=accountdetail&id=").append(enc(id.optString("ID")))
                    .append("&context=").append(enc(account.optString("BillingAccountType"))).append("\">Statements</a>")
                    .append("<form method=\"post\" action=\"").append(esc(self)).append("\"><input type=\"hidden\" name=\"account\" value=\"")
                    .append(esc(id.optString("ID"))).append("\"><input name=\"amount\" value=\"").append(esc(account.optString("AmountDue")))
                    .append("\"><button type=\"submit\">Pay</button></form>");
        }
        body.append("<a href=\"").append(esc(self)).append("&mode=paperless\">Go paperless</a>");
        body.append("<a href=\"epichttp://patientestimates\">Estimates</a><a href=\"epichttp://financialassistance\">Financial assistance</a>");
        return Reply.html(html(body.toString()));
    }

    /** The pay form: payments are not rebuilt, so the payment is declined and the page says so. */
    private Reply payPage(Request request) throws Exception {
        JSONObject billing = webBilling(request);
        if (billing == null) return Reply.status(401);
        java.util.Map<String, String> form = request.form();
        Portal.list(billing, "declinedPayments").put(new JSONObject().put("account", form.get("account")).put("amount", form.get("amount")));
        return Reply.html(html("<h1>Payment declined</h1><p>Your payment of $" + esc(form.getOrDefault("amount", "")) + " was declined.</p>"));
    }

    private Reply estimatesPage(Request request) throws Exception {
        JSONObject billing = webBilling(request);
        if (billing == null) return Reply.status(401);
        StringBuilder body = new StringBuilder("<h1>Estimates</h1>");
        JSONArray estimates = Portal.list(billing, "estimates");
        for (int i = 0; i < estimates.length(); i++) {
            JSONObject estimate = estimates.getJSONObject(i);
            body.append("<p>").append(esc(estimate.optString("service"))).append(": $").append(esc(estimate.optString("amount"))).append("</p>");
        }
        return Reply.html(html(body.toString()));
    }

    /** The application form; an application sent is kept (its household size and income) and the page confirms it. */
    private Reply assistancePage(Request request, boolean sent) throws Exception {
        JSONObject billing = webBilling(request);
        if (billing == null) return Reply.status(401);
        if (sent) {
            java.util.Map<String, String> form = request.form();
            Portal.list(billing, "assistanceApplications").put(new JSONObject(form));
            return Reply.html(html("<h1>Financial assistance</h1><p>Application received</p>"));
        }
        return Reply.html(html("<h1>Financial assistance</h1><form method=\"post\"><input name=\"householdSize\" required>"
                + "<input name=\"income\" required><button type=\"submit\">Apply</button></form>"));
    }

    private static String html(String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>MyChart</title></head><body>" + body + "</body></html>";
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String enc(String text) {
        return java.net.URLEncoder.encode(text == null ? "" : text, StandardCharsets.UTF_8);
    }

    /** The patient's billing part, or null when the call's session ended. */
    private static JSONObject billing(Request request) {
        JSONObject patient = Portal.patient(request);
        if (patient == null) return null;
        JSONObject billing = patient.optJSONObject("billing");
        if (billing == null) Record.put(patient, "billing", billing = new JSONObject());
        return billing;
    }

    /** The accounts (without their details), the past statements of all of them and the paperless status. */
    private Reply summary(Request request) throws Exception {
        JSONObject billing = billing(request);
        if (billing == null) return Portal.ended();
        JSONArray accounts = Portal.list(billing, "accounts");
        JSONArray bills = new JSONArray();
        JSONArray statements = new JSONArray();
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject bill = new JSONObject(accounts.getJSONObject(i).toString());
            JSONObject details = (JSONObject) bill.remove("details");
            bills.put(bill);
            JSONArray list = details == null ? null : details.optJSONObject("Statements").optJSONArray("Statement");
            for (int j = 0; list != null && j < list.length(); j++) statements.put(list.get(j));
        }
        return Reply.xml(Portal.xml("BillsAndStatementsSummary", new JSONObject()
                .put("Bills", new JSONObject().put("BillSummary", bills))
                .put("PastStatements", new JSONObject().put("Statement", statements))
                .put("PaperlessStatus", billing.optString("PaperlessStatus", "-1"))
                .put("AllowCancelPaperless", billing.optBoolean("AllowCancelPaperless"))));
    }

    /** The account of the request's EncryptedBillingAccountId (what a web page's link names), BillingAccountId or BillingAccountID, or null. */
    private static JSONObject account(Request request, JSONObject billing) {
        String id = Portal.field(request, "EncryptedBillingAccountId");
        if (id == null || id.isEmpty()) id = Portal.field(request, "BillingAccountId");
        if (id == null) id = Portal.field(request, "BillingAccountID");
        JSONArray accounts = Portal.list(billing, "accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.optJSONObject(i);
            if (account.optJSONObject("Account").optString("ID").equals(id)) return account;
        }
        return null;
    }

    private Reply details(Request request) throws Exception {
        JSONObject billing = billing(request);
        if (billing == null) return Portal.ended();
        JSONObject account = account(request, billing);
        if (account == null) return Reply.status(404);
        return Reply.xml(Portal.xml("BillingAccountDetailsResponse", account.getJSONObject("details")));
    }

    /** The statement of the request's BillNumber, as a PDF of its lines (base64, as the StatementBlob). */
    private Reply statement(Request request) throws Exception {
        JSONObject billing = billing(request);
        if (billing == null) return Portal.ended();
        JSONObject statement = statement(request, billing);
        if (statement == null) return Reply.status(404);
        JSONObject account = account(request, billing);
        byte[] pdf = Pdf.of(java.util.List.of(account.getJSONObject("Account").optString("PatientName"), "Statement " + statement.optString("BillNumber"),
                "Date: " + statement.optString("Date"), "Balance: $" + statement.optString("Balance")));
        return Reply.xml("<BillingStatementResponse><StatementBlob>"
                + Base64.getEncoder().encodeToString(pdf) + "</StatementBlob></BillingStatementResponse>");
    }

    private static JSONObject statement(Request request, JSONObject billing) {
        JSONObject account = account(request, billing);
        JSONObject statements = account == null ? null : account.optJSONObject("details").optJSONObject("Statements");
        String number = Portal.field(request, "BillNumber");
        if (number == null) number = Portal.field(request, "StatementRecordId");
        return statements == null ? null : Record.find(statements.optJSONArray("Statement"), "BillNumber", number);
    }

    private Reply viewed(Request request) throws Exception {
        JSONObject billing = billing(request);
        if (billing == null) return Portal.ended();
        JSONObject statement = statement(request, billing);
        if (statement != null) statement.put("IsViewed", true);
        return Reply.xml("<UpdateStatementViewedStatusResponse><Status>" + (statement == null ? 0 : 1) + "</Status></UpdateStatementViewedStatusResponse>");
    }

    private Reply cards(Request request) throws Exception {
        JSONObject billing = billing(request);
        if (billing == null) return Portal.ended();
        return Reply.xml(Portal.xml("StoredCardsAndSettingsResponse", new JSONObject()
                .put("RequireSecurityCode", false)
                .put("AllowSavingCards", false)
                .put("Brands", new JSONObject().put("Brand", Portal.list(billing, "brands")))
                .put("Cards", new JSONObject().put("Card", Portal.list(billing, "cards")))));
    }

    /** Payments are not rebuilt: the payment is declined, and the attempt is kept. */
    private Reply pay(Request request) throws Exception {
        JSONObject billing = billing(request);
        if (billing == null) return Portal.ended();
        Portal.list(billing, "declinedPayments").put(new JSONObject()
                .put("account", Portal.field(request, "BillingAccountID") != null ? Portal.field(request, "BillingAccountID") : Portal.field(request, "BillingAccountId"))
                .put("amount", Portal.field(request, "Amount")));
        return Reply.xml(Portal.xml("PaymentResponse", new JSONObject().put("ResultCode", 2)));
    }

    private Reply paperlessSettings(Request request) throws Exception {
        JSONObject billing = billing(request);
        if (billing == null) return Portal.ended();
        JSONObject settings = billing.optJSONObject("paperless");
        return Reply.xml(Portal.xml("PaperlessBillingSignupSettings", new JSONObject(settings == null ? "{}" : settings.toString())
                .put("PaperlessStatus", billing.optString("PaperlessStatus", "-1"))));
    }

    /** The request's NewStatus (1 signed up, 2 declined) becomes the PaperlessStatus, with the email address statements go to. */
    private Reply paperless(Request request) throws Exception {
        JSONObject billing = billing(request);
        if (billing == null) return Portal.ended();
        String status = Portal.field(request, "NewStatus");
        billing.put("PaperlessStatus", status).put("paperlessEmail", Portal.field(request, "PatientEmail"));
        return Reply.xml("<UpdatePaperlessStatusResponse><NewStatus>" + status + "</NewStatus><ResultCode>1</ResultCode></UpdatePaperlessStatusResponse>");
    }
}
