/* Part of the stand-in for the errands app's back end (see Server.java). */
package backend;

import backend.Req.Refused;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Open areas, riders, the tariff, orders and the payment gateways' prepay answers of the stand-in back end.
 * Callers hold the server's lock.
 *
 * Tariff (userOrder/getDispatchPrice and createOrder): the straight-line distance between the two points,
 * rounded to 0.01 km; 8.00 yuan covers the first 3 km, each further started km adds 2.00; up to 5 kg is
 * included, each further started kg adds 2.00; the tip is added as it is. A purchase with no start point
 * ("就近购买") counts 0 km.
 *
 * Order status: 1 unpaid, 2 paid (waiting for a rider), 3 taken, 4 picked up, 5 delivered, 6 rated, 9 cancelled.
 */
final class Orders {
    static final BigDecimal BASE_PRICE = new BigDecimal("8.00");
    static final double BASE_KM = 3;
    static final BigDecimal PER_KM = new BigDecimal("2.00");
    static final int FREE_KG = 5;
    static final BigDecimal PER_KG = new BigDecimal("2.00");
    /** Riders answered by user/getDeliversPosition stand within this distance of the point. */
    static final double NEAR_KM = 5;
    static final String WX_APP_ID = "wx5f0e1d2c3b4a6978";
    static final String WX_MCH_ID = "1900000109";
    static final String ALI_APP_ID = "2021000000000000";

    /** Field names are the JSON keys of the app's CityBean. */
    static final class Area {
        String province, provinceNum, city, cityNum, county, countyNum;
        double lat, lng;
    }

    static final class Rider {
        int id;
        String name;
        String countyNum;
        double lat, lng;
        int serviceNumber;
        double score;
        int ratings;
    }

    /** Field names are the JSON keys of the app's DeliverSpositionModel.Data and OrderDetailmodel.Data. */
    static final class Order {
        int orderId;
        String orderSn;
        int orderType;
        int status;
        int payType;
        int sourceType;
        String deliveryId;
        int goodsType;
        String goodsRemark;
        String remark;
        String totalCount;
        String tipPrice;
        int weight;
        String mileages;
        String startAddress, startName, startPhone;
        double startLat, startLng;
        String endAddress, endName, endPhone;
        double endLat, endLng;
        transient int userId;
        transient int payChannel;
    }

    private final List<Area> areas;
    private final List<Rider> riders;
    private final List<Order> orders = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final String wxKey;
    private KeyPair aliKeys;
    private int nextOrderId = 1;

    Orders(List<Area> areas, List<Rider> riders) {
        this.areas = areas;
        this.riders = riders;
        byte[] b = new byte[16];
        random.nextBytes(b);
        wxKey = Accounts.hex(b);
    }

    // ---------------------------------------------------------------- areas and riders

    /** Common/getOpenArea. */
    Map<String, Object> openAreas() {
        return Req.ok("查询成功", areas);
    }

    private Area area(Req r) {
        Integer code = r.intOrNull("areaCode");
        for (Area a : areas) {
            if (code != null && a.countyNum.equals(String.valueOf(code))) {
                return a;
            }
        }
        throw new Refused(409, "该地区没有开通");
    }

    /** user/getDeliversPosition: lat, lng, areaCode; the area's riders near the point. */
    Map<String, Object> riderPositions(Req r) {
        Area area = area(r);
        double lat = r.dbl("lat");
        double lng = r.dbl("lng");
        List<Map<String, Object>> near = new ArrayList<>();
        for (Rider d : riders) {
            if (d.countyNum.equals(area.countyNum) && km(lat, lng, d.lat, d.lng) <= NEAR_KM) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("deliveryId", String.valueOf(d.id));
                m.put("lat", d.lat);
                m.put("lng", d.lng);
                near.add(m);
            }
        }
        return Req.ok("查询成功", near);
    }

    /** userOrder/getDeliveryInfo: deliveryId. */
    Map<String, Object> riderInfo(Req r) {
        Rider d = rider(r.integer("deliveryId"));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("deliveryIdNickName", d.name);
        m.put("deliveryAvatarUrl", "https://" + r.host + "/upload/rider" + d.id + ".png");
        m.put("serviceNumber", d.serviceNumber);
        m.put("serviceScore", new BigDecimal(d.score).setScale(1, RoundingMode.HALF_UP).toPlainString());
        m.put("lat", d.lat);
        m.put("lng", d.lng);
        return Req.ok("查询成功", m);
    }

    private Rider rider(int id) {
        for (Rider d : riders) {
            if (d.id == id) {
                return d;
            }
        }
        throw new Refused(404, "骑手不存在");
    }

    // ---------------------------------------------------------------- tariff

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        double d = 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(h)));
        return Math.round(d * 100) / 100.0;
    }

    static BigDecimal price(double km, int weight, BigDecimal tip) {
        BigDecimal sum = BASE_PRICE;
        if (km > BASE_KM) {
            sum = sum.add(PER_KM.multiply(BigDecimal.valueOf(Math.ceil(km - BASE_KM))));
        }
        if (weight > FREE_KG) {
            sum = sum.add(PER_KG.multiply(BigDecimal.valueOf(weight - FREE_KG)));
        }
        return sum.add(tip).setScale(2, RoundingMode.HALF_UP);
    }

    /** The distance, weight and tip of a quote or an order; start may be 0,0 for a purchase. */
    private static final class Quote {
        double startLat, startLng, endLat, endLng, km;
        int weight;
        BigDecimal tip, sum;

        Quote(Req r, boolean startNeeded) {
            startLat = coordinate(r, "startLat", 90, startNeeded);
            startLng = coordinate(r, "startLng", 180, startNeeded);
            endLat = coordinate(r, "endLat", 90, true);
            endLng = coordinate(r, "endLng", 180, true);
            BigDecimal w = r.amount("weight");
            if (w.signum() <= 0) {
                throw new Refused(400, "请选择物品重量");
            }
            weight = w.setScale(0, RoundingMode.CEILING).intValueExact();
            tip = r.amount("tipPrice").setScale(2, RoundingMode.HALF_UP);
            km = startLat == 0 || startLng == 0 ? 0 : km(startLat, startLng, endLat, endLng);
            sum = price(km, weight, tip);
        }

        private static double coordinate(Req r, String key, double max, boolean needed) {
            BigDecimal d = r.decimal(key);
            double v = d == null ? 0 : d.doubleValue();
            if (Math.abs(v) > max || (needed && v == 0)) {
                throw new Refused(400, key.startsWith("start") ? "请选择起点地址" : "请选择收货地址");
            }
            return v;
        }
    }

    /** userOrder/getDispatchPrice: areaCode, startLat/Lng, endLat/Lng, weight, tipPrice. */
    Map<String, Object> quote(Req r) {
        area(r);
        Quote q = new Quote(r, false);
        Map<String, Object> mileage = new LinkedHashMap<>();
        mileage.put("mileages", String.format("%.2f", q.km));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("sumBigDecimal", q.sum.toPlainString());
        data.put("map", mileage);
        return Req.ok("查询成功", data);
    }

    // ---------------------------------------------------------------- orders

    /** userOrder/createOrder: the order as HelpSendActivity puts it; the price is worked out here again. */
    Map<String, Object> create(Req r, int uid) {
        int type = r.integer("orderType");
        if (type < 1 || type > 3) {
            throw new Refused(400, "订单类型无效：" + type);
        }
        Quote q = new Quote(r, type != 1);
        Order o = new Order();
        o.orderType = type;
        o.endAddress = r.text("endAddress", "收货地址");
        o.endName = r.text("endName", "收货人");
        o.endPhone = r.text("endPhone", "收货人电话");
        if (type == 3) {
            o.startAddress = r.text("startAddress", "发货地址");
            o.startName = r.text("startName", "发货人");
            o.startPhone = r.text("startPhone", "发货人电话");
        } else {
            o.startAddress = r.opt("startAddress", "");
            o.startName = r.opt("startName", "");
            o.startPhone = r.opt("startPhone", "0");
        }
        o.goodsType = r.integer("goodsType", 0);
        if (o.goodsType < 0 || o.goodsType > 4) {
            throw new Refused(400, "物品类型无效：" + o.goodsType);
        }
        o.sourceType = r.integer("sourceType", 1);
        o.goodsRemark = r.opt("goodsRemark", "");
        o.remark = r.opt("remark", "");
        o.startLat = q.startLat;
        o.startLng = q.startLng;
        o.endLat = q.endLat;
        o.endLng = q.endLng;
        o.weight = q.weight;
        o.mileages = String.format("%.2f", q.km);
        o.tipPrice = q.tip.toPlainString();
        o.totalCount = q.sum.toPlainString();
        o.userId = uid;
        o.status = 1;
        o.orderId = nextOrderId++;
        o.orderSn = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%06d", o.orderId);
        orders.add(o);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("orderId", o.orderId);
        data.put("orderSn", o.orderSn);
        data.put("totalCount", o.totalCount);
        return Req.ok("下单成功", data);
    }

    /** The order lists: currentPage (from 0), pageSize; status 0 means every order. Newest first. */
    Map<String, Object> list(Req r, int uid, int status) {
        int p = r.integer("currentPage", 0);
        int n = r.integer("pageSize", 20);
        if (p < 0 || n < 1 || n > 100) {
            throw new Refused(400, "分页参数无效");
        }
        List<Order> mine = new ArrayList<>();
        for (Order o : orders) {
            if (o.userId == uid && (status == 0 || o.status == status)) {
                mine.add(o);
            }
        }
        Collections.reverse(mine);
        int from = Math.min(mine.size(), p * n);
        return Req.ok("查询成功", new ArrayList<>(mine.subList(from, Math.min(mine.size(), from + n))));
    }

    /** userOrder/getOrderDetails: orderId. */
    Map<String, Object> details(Req r, int uid) {
        return Req.ok("查询成功", mine(uid, r.integer("orderId")));
    }

    /** userOrder/cancelOrder: orderId; only before a rider takes it. */
    Map<String, Object> cancel(Req r, int uid) {
        Order o = mine(uid, r.integer("orderId"));
        if (o.status == 9) {
            throw new Refused(409, "订单已取消");
        }
        if (o.status != 1 && o.status != 2) {
            throw new Refused(409, "骑手已接单，不能取消订单");
        }
        o.status = 9;
        return Req.ok("订单已取消", null);
    }

    /** userOrder/userEvaluateDelivery: orderId, deliveryId, starLevel (1-10), evaluateType, remark. */
    Map<String, Object> evaluate(Req r, int uid) {
        Order o = mine(uid, r.integer("orderId"));
        if (o.status == 6) {
            throw new Refused(409, "该订单已评价");
        }
        if (o.status != 5) {
            throw new Refused(409, "订单完成后才能评价");
        }
        Integer named = r.intOrNull("deliveryId");
        if (named != null && !String.valueOf(named).equals(o.deliveryId)) {
            throw new Refused(400, "骑手与订单不符");
        }
        int star = r.integer("starLevel");
        if (star < 1 || star > 10) {
            throw new Refused(400, "评分无效：" + star);
        }
        Rider d = rider(Integer.parseInt(o.deliveryId));
        d.score = (d.score * d.ratings + star) / (d.ratings + 1);
        d.ratings++;
        o.status = 6;
        return Req.ok("评价成功", null);
    }

    private Order mine(int uid, int orderId) {
        Order o = find(orderId);
        if (o.userId != uid) {
            throw new Refused(403, "不能查看其他用户的订单");
        }
        return o;
    }

    private Order find(int orderId) {
        for (Order o : orders) {
            if (o.orderId == orderId) {
                return o;
            }
        }
        throw new Refused(404, "订单不存在");
    }

    // ---------------------------------------------------------------- payment gateways (prepay only)

    private Order payable(int uid, String orderSn, String fee) {
        for (Order o : orders) {
            if (o.orderSn.equals(orderSn)) {
                if (o.userId != uid) {
                    throw new Refused(403, "不能支付其他用户的订单");
                }
                if (o.status != 1) {
                    throw new Refused(409, "订单不是待支付状态");
                }
                if (fee == null || !fee.matches("\\d+(\\.\\d+)?") || new BigDecimal(fee).compareTo(new BigDecimal(o.totalCount)) != 0) {
                    throw new Refused(400, "支付金额与订单金额不符");
                }
                return o;
            }
        }
        throw new Refused(404, "订单不存在");
    }

    /** pay/beforePayWx: outTradeNo, totalFee (yuan); answers the parameters of a WeChat app payment. */
    Map<String, Object> wechat(Req r, int uid) {
        Order o = payable(uid, r.text("outTradeNo", "订单号"), r.str("totalFee"));
        o.payChannel = 21;
        TreeMap<String, String> p = new TreeMap<>();
        p.put("appid", WX_APP_ID);
        p.put("partnerid", WX_MCH_ID);
        p.put("prepayid", "wx" + new SimpleDateFormat("ddHHmmss").format(new Date()) + nonce().substring(0, 20));
        p.put("noncestr", nonce());
        p.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        p.put("package", "Sign=WXPay");
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            s.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        Map<String, Object> m = new LinkedHashMap<>(p);
        m.put("nonceStr", m.remove("noncestr"));
        m.put("sign", md5(s.append("key=").append(wxKey).toString()).toUpperCase());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("map", m);
        return Req.ok("预支付成功", data);
    }

    /** pay/aliPayReady: out_trade_no, total_amount; answers the signed order string for the Alipay SDK. */
    Map<String, Object> alipay(Req r, int uid) {
        Order o = payable(uid, r.text("out_trade_no", "订单号"), r.str("total_amount"));
        o.payChannel = 22;
        TreeMap<String, String> p = new TreeMap<>();
        p.put("app_id", ALI_APP_ID);
        p.put("biz_content", "{\"out_trade_no\":\"" + o.orderSn + "\",\"total_amount\":\"" + o.totalCount
                + "\",\"subject\":\"跑腿订单\",\"product_code\":\"QUICK_MSECURITY_PAY\"}");
        p.put("charset", "utf-8");
        p.put("method", "alipay.trade.app.pay");
        p.put("sign_type", "RSA2");
        p.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        p.put("version", "1.0");
        StringBuilder plain = new StringBuilder();
        StringBuilder encoded = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : p.entrySet()) {
                plain.append(plain.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
                encoded.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
            }
            if (aliKeys == null) {
                KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
                g.initialize(2048);
                aliKeys = g.generateKeyPair();
            }
            Signature sig = Signature.getInstance("SHA256withRSA");
            sig.initSign(aliKeys.getPrivate());
            sig.update(plain.toString().getBytes(StandardCharsets.UTF_8));
            String sign = Base64.getEncoder().encodeToString(sig.sign());
            encoded.append("sign=").append(URLEncoder.encode(sign, "UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return Req.ok("预支付成功", encoded.toString());
    }

    private String nonce() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return Accounts.hex(b);
    }

    private static String md5(String s) {
        try {
            return Accounts.hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- what other programs do (tests and runs only)

    private Order at(int orderId, int status, String step) {
        Order o = find(orderId);
        if (o.status != status) {
            throw new IllegalStateException(step + ": order " + orderId + " has status " + o.status + ", not " + status);
        }
        return o;
    }

    /** The payment provider's notice: 1 -> 2. */
    void paid(int orderId) {
        Order o = at(orderId, 1, "paid");
        o.payType = o.payChannel != 0 ? o.payChannel : 2;
        o.status = 2;
    }

    /** A rider takes the order: 2 -> 3. */
    void take(int orderId, int riderId) {
        Order o = at(orderId, 2, "take");
        rider(riderId);
        o.deliveryId = String.valueOf(riderId);
        o.status = 3;
    }

    /** The rider picks the goods up (and stands at the start point, when there is one): 3 -> 4. */
    void pickUp(int orderId) {
        Order o = at(orderId, 3, "pickUp");
        if (o.startLat != 0 && o.startLng != 0) {
            Rider d = rider(Integer.parseInt(o.deliveryId));
            d.lat = o.startLat;
            d.lng = o.startLng;
        }
        o.status = 4;
    }

    /** The rider delivers (and stands at the end point): 4 -> 5. */
    void deliver(int orderId) {
        Order o = at(orderId, 4, "deliver");
        Rider d = rider(Integer.parseInt(o.deliveryId));
        d.lat = o.endLat;
        d.lng = o.endLng;
        d.serviceNumber++;
        o.status = 5;
    }
}
