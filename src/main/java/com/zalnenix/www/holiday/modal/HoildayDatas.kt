package com.zalnenix.www.holiday.modal

/*
{
    "data":[
        {
        "type":1,
        "date":"2024-02-09"
    },
        {
        "type":2,
        "date":"2023-02-14"
    }
    ]
}
*/
