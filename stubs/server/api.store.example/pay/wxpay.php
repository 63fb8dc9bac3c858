{"appid":"wx00hens00standin","partnerid":"1900000001","prepayid":"wx-standin-prepay","noncestr":"standinnonce","timestamp":"1765886400","package":"Sign=WXPay","sign":"standin"}
