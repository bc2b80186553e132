/*
 * Part of the backend stand-in (see BackendServer): the monthly statement of group-buy orders
 * (djgroupon/statement/*): its sums, and its two exports written as .xlsx workbooks (Apache POI)
 * kept among the stand-in's files.
 * A month's money comes from the orders the user sees (see Orders): the balance part when it was
 * taken, the third-party part when the order was paid, refunds when it was cancelled; abnormal
 * refunds come from the balance journal (ftype 10, 团购订单异常退款).
 */
package com.example.djkg.stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;

import static com.example.djkg.stubs.backend.Routes.GROUP;
import static com.example.djkg.stubs.backend.State.dec;
import static com.example.djkg.stubs.backend.State.i;
import static com.example.djkg.stubs.backend.State.s;

final class Statements {
    private static final String[] BOX_TYPES = {"其他", "普通", "全包", "半包", "有底无盖", "有盖无底", "天地盖"};
    private static final String SHEET_TYPE = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";

    private final State st;

    Statements(State st) {
        this.st = st;
    }

    void register(Routes r) {
        r.on(GROUP + "statement/getSum.do", this::getSum);
        r.on(GROUP + "statement/excel.do", this::excel);
        r.on(GROUP + "statement/consumptionExcel.do", this::consumptionExcel);
    }

    /** A month as the app asks for it: "yyyy-MM-01 00:00:00" to "<last day> 23:59:59". */
    private static final class Month {
        final String from;
        final String to;

        Month(Call c) {
            from = c.need("orderStartTime", "开始时间不能为空");
            to = c.need("orderEndTime", "结束时间不能为空");
            if (Orders.time(from) == null || Orders.time(to) == null || from.compareTo(to) > 0) {
                throw new Fail(100001, "时间格式有误");
            }
        }

        boolean has(String time) {
            return !time.isEmpty() && time.compareTo(from) >= 0 && time.compareTo(to) <= 0;
        }

        String name() {
            return from.substring(0, 7);
        }
    }

    /** The month's sums, in yuan. */
    private static final class Sums {
        BigDecimal alipay = BigDecimal.ZERO;
        BigDecimal wxpay = BigDecimal.ZERO;
        BigDecimal bankCard = BigDecimal.ZERO;
        BigDecimal balance = BigDecimal.ZERO;
        BigDecimal cancel = BigDecimal.ZERO;
        BigDecimal abnormal = BigDecimal.ZERO;

        BigDecimal paid() {
            return alipay.add(wxpay).add(bankCard).add(balance);
        }

        BigDecimal net() {
            return paid().subtract(cancel).subtract(abnormal);
        }
    }

    private Sums sums(JsonObject user, Month m) {
        Sums sum = new Sums();
        for (JsonObject o : Orders.visible(st, user)) {
            if (m.has(s(o, "fbalanceTime"))) sum.balance = sum.balance.add(dec(o, "fbalance"));
            if (m.has(s(o, "fpaymentTime"))) {
                BigDecimal third = dec(o, "fthirdPay");
                switch (i(o, "fpayType") % 10 == 0 ? i(o, "fpayType") / 10 : i(o, "fpayType")) {
                    case 1: sum.wxpay = sum.wxpay.add(third); break;
                    case 2: sum.alipay = sum.alipay.add(third); break;
                    case 3: sum.bankCard = sum.bankCard.add(third); break;
                    default: break;
                }
            }
            if (m.has(s(o, "fcancelTime"))) sum.cancel = sum.cancel.add(dec(o, "frefund"));
        }
        String owner = s(st.account(user), "fid");
        for (JsonElement e : st.list("balanceJournal")) {
            JsonObject j = e.getAsJsonObject();
            if (owner.equals(s(j, "fuserId")) && i(j, "ftype") == 10 && m.has(s(j, "fcreateTime"))) {
                sum.abnormal = sum.abnormal.add(dec(j, "famount").abs());
            }
        }
        return sum;
    }

    private Object getSum(Call c) {
        JsonObject user = c.user();
        Month m = new Month(c);
        Sums sum = sums(user, m);
        JsonObject v = new JsonObject();
        v.addProperty("alipay", scale(sum.alipay));
        v.addProperty("balance", scale(sum.balance));
        v.addProperty("bankCard", scale(sum.bankCard));
        v.addProperty("wxpay", scale(sum.wxpay));
        v.addProperty("cancelMoney", scale(sum.cancel));
        v.addProperty("abnormalMoney", scale(sum.abnormal));
        v.addProperty("totalPayMoney", scale(sum.paid()));
        v.addProperty("totalMoney", scale(sum.net()));
        v.addProperty("userId", s(user, "fid"));
        v.addProperty("month", m.name());
        return v;
    }

    /** 对账单: the month's sums, then every order placed in the month or with money moved in it. */
    private Object excel(Call c) {
        JsonObject user = c.user();
        Month m = new Month(c);
        Sums sum = sums(user, m);
        Sheet sheet = new Sheet("对账单");
        sheet.row("对账单 " + m.name());
        sheet.row("支付宝支付", Orders.money(sum.alipay));
        sheet.row("微信支付", Orders.money(sum.wxpay));
        sheet.row("银行卡支付", Orders.money(sum.bankCard));
        sheet.row("余额支付", Orders.money(sum.balance));
        sheet.row("取消订单退款", Orders.money(sum.cancel));
        sheet.row("异常退款", Orders.money(sum.abnormal));
        sheet.row("合计支付", Orders.money(sum.paid()));
        sheet.row("总计", Orders.money(sum.net()));
        sheet.row();
        sheet.row("订单号", "下单时间", "付款时间", "支付方式", "订单金额", "余额支付", "第三方支付", "取消退款", "状态", "下单账号");
        for (JsonObject o : Orders.visible(st, user)) {
            if (!m.has(s(o, "forderTimeString")) && !m.has(s(o, "fbalanceTime")) && !m.has(s(o, "fpaymentTime"))
                    && !m.has(s(o, "fcancelTime"))) {
                continue;
            }
            JsonObject first = Orders.children(o).isEmpty() ? new JsonObject() : Orders.children(o).get(0);
            boolean unpaid = Orders.status(o) == Orders.UNPAID || s(o, "fpaymentTime").isEmpty();
            sheet.row(s(o, "forderId"), s(o, "forderTimeString"), s(o, "fpaymentTime"),
                    unpaid ? "" : payType(i(o, "fpayType")), Orders.money(dec(o, "ftotalPrice")),
                    Orders.money(dec(o, "fbalance")), Orders.money(dec(o, "fthirdPay")),
                    Orders.money(dec(o, "frefund")), status(Orders.status(o)),
                    s(first, "fcusername").isEmpty() ? s(first, "fpusername") : s(first, "fcusername"));
        }
        return file(sheet, "statement-" + m.name() + ".xlsx");
    }

    /** 消费明细: every child order of the orders paid in the month (ftype 0, the only one the app sends: all). */
    private Object consumptionExcel(Call c) {
        JsonObject user = c.user();
        Month m = new Month(c);
        Sheet sheet = new Sheet("消费明细");
        sheet.row("消费明细 " + m.name());
        sheet.row("子订单号", "订单号", "下单时间", "付款时间", "商品名称", "箱型", "箱子尺寸(mm)", "纸板尺寸(mm)",
                "数量(只)", "面积(m²)", "单价(元/m²)", "金额(元)", "赠送积分", "支付方式", "状态");
        BigDecimal total = BigDecimal.ZERO;
        for (JsonObject o : Orders.visible(st, user)) {
            if (!m.has(s(o, "fpaymentTime"))) continue;
            for (JsonObject kid : Orders.children(o)) {
                int box = i(kid, "fboxmodel");
                sheet.row(s(kid, "fchildorderid"), s(o, "forderId"), s(o, "forderTimeString"), s(o, "fpaymentTime"),
                        s(kid, "fgroupgoodname"), box >= 0 && box < BOX_TYPES.length ? BOX_TYPES[box] : "",
                        dec(kid, "fboxlength").signum() == 0 ? "" : plain(kid, "fboxlength") + "*" + plain(kid, "fboxwidth") + "*" + plain(kid, "fboxheight"),
                        plain(kid, "fmateriallength") + "*" + plain(kid, "fmaterialwidth"),
                        s(kid, "famount"), plain(kid, "fproductarea"), plain(kid, "funitprice"),
                        Orders.money(dec(kid, "famountprice")), s(kid, "fgiveintegral"),
                        payType(i(o, "fpayType")), status(i(kid, "fstatus")));
                total = total.add(dec(kid, "famountprice"));
            }
        }
        sheet.row("合计", "", "", "", "", "", "", "", "", "", "", Orders.money(total));
        return file(sheet, "consumption-" + m.name() + ".xlsx");
    }

    private Object file(Sheet sheet, String name) {
        JsonObject v = new JsonObject();
        v.addProperty("furl", st.saveFile(name, SHEET_TYPE, sheet.bytes()));
        return v;
    }

    private static String plain(JsonObject o, String field) {
        return dec(o, field).stripTrailingZeros().toPlainString();
    }

    private static BigDecimal scale(BigDecimal d) {
        return new BigDecimal(Orders.money(d));
    }

    static String payType(int type) {
        switch (type) {
            case 0: return "余额支付";
            case 1: return "微信支付";
            case 2: return "支付宝支付";
            case 3: return "银行卡支付";
            case 10: return "微信+余额支付";
            case 20: return "支付宝+余额支付";
            case 30: return "银行卡+余额支付";
            default: return "";
        }
    }

    static String status(int status) {
        switch (status) {
            case 1: return "待付款";
            case 2: return "已付款";
            case 3:
            case 4: return "生产中";
            case 5: return "配送中";
            case 6: return "已收货";
            case 7: return "已取消";
            default: return "";
        }
    }

    /** One worksheet of an .xlsx workbook: rows of cells, numbers typed as numbers. */
    private static final class Sheet {
        private final XSSFWorkbook book = new XSSFWorkbook();
        private final XSSFSheet sheet;

        Sheet(String name) {
            sheet = book.createSheet(name);
        }

        void row(String... cells) {
            Row r = sheet.createRow(sheet.getLastRowNum() + 1);
            for (int i = 0; i < cells.length; i++) {
                String cell = cells[i];
                boolean number = cell.matches("-?\\d+(\\.\\d+)?") && !cell.matches("0\\d+") && cell.length() < 13;
                if (number) {
                    r.createCell(i).setCellValue(Double.parseDouble(cell));
                } else {
                    r.createCell(i).setCellValue(cell);
                }
            }
        }

        byte[] bytes() {
            try (XSSFWorkbook b = book) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                b.write(out);
                return out.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
