app_id=2021000000000001&method=alipay.trade.app.pay&charset=utf-8&version=1.0&biz_content={"out_trade_no":"hens-standin-1","total_amount":"6.00","subject":"hens"}&sign=standin
